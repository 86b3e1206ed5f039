/*
 * Gathers the ExperimentInfo keys seen during a walk while the filter is verbose; both setters
 * must be called before the walk starts.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects the keys of the variants in the id set whose targeting holds.
 */
class CollectorState extends DefaultEventVisitor {
    private final Set<String> tags = new HashSet<>();
    private SetFilter controls;
    private ContextHolder context;

    void setControlsVisitor(SetFilter filter) {
        this.controls = filter;
    }

    void setContextVisitor(ContextHolder holder) {
        this.context = holder;
    }

    @Override
    public boolean accept(ExperimentInfo info) {
        // isDisabled is true only for a definite false, so a node whose rules can't be told is
        // still collected.
        if (controls.isVerbose() && !context.isDisabled()) {
            tags.add(info.getKey());
        }
        return true;
    }

    Set<String> getTags() {
        return tags;
    }
}
