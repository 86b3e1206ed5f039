/*
 * Walks the config groups for a bucket, stamping the time at which each admitted group was seen
 * and gathering the values its flags bring. Both setters must run before the walk, since the
 * accept methods read the mapper and the state holder without a null check.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * Collects the values and changes of the config groups (instant updates and winners) whose targeting holds.
 */
class CollectorSetup extends DefaultEventVisitor {
    private final Map<String, NamedJsonAttribute> configs;
    private final Map<String, Long> counts;
    private final List<ExperimentRecord> metrics;
    private IdentityConfigGroupMapper mapper;
    private ContextHolder state;

    CollectorSetup(Map<String,NamedJsonAttribute> configs, Map<String,Long> counts, List<ExperimentRecord> metrics, ApptimizeSettings settings) {
        this.configs = configs;
        this.counts = counts;
        this.metrics = metrics;
    }

    void setIdentityVisitor(IdentityConfigGroupMapper mapper) {
        this.mapper = mapper;
    }

    void setStateVisitor(ContextHolder holder) {
        this.state = holder;
    }

    @Override
    public boolean accept(ConfigGroup group) {
        // A false or unknown answer from the state holder rejects the group, so its key gets no
        // timestamp.
        if (state.isDisabled() || state.isSuspended()) {
            return false;
        }
        // A repeated group key overwrites the earlier time.
        counts.put(group.getKey(), Clocks.now());
        return true;
    }

    @Override
    public boolean accept(Flags node) {
        if (mapper.getValue() != null) {
            CollectorVisitor.collect(node, configs, metrics);
        }
        return true;
    }
}
