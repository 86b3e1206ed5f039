package com.apptimize;

import java.util.List;

/**
 * Root of an experiment configuration tree: its revision (the priority its metadata carries), the experiment
 * records it holds, and the entry of a visitor into its nodes.
 */
public abstract class ContextSource implements NodeFilter {
    /**
     * Subclasses supply the priority; getRevision reports this same number.
     */
    public abstract int getPriority();

    public abstract List<ExperimentRecord> getExperimentRecords();

    /**
     * A subclass overriding getPriority changes the revision along with it.
     */
    public int getRevision() {
        return getPriority();
    }

    // hands the root to the visitor; the walking visitors (DelegatingVisitor, ChainVisitor) go down the children
    // themselves, as KeyedVisitor keeps a config's variant id only while the config's children are walked
    public boolean accept(ConfigValueVisitor visitor) {
        return matches(visitor);
    }
}
