package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * Walks an experiment for the config manager and collects the names of the settings that it holds; it
 * accepts no node, so the walk goes through the whole tree.
 */
class BucketVisitor extends DefaultEventVisitor {
    private final Set<String> newSettings = new HashSet<>();

    BucketVisitor(Bucket bucket) {
    }

    @Override
    public boolean accept(Experiment experiment) { return false; }

    @Override
    public boolean accept(ConfigGroup configGroup) { return false; }

    @Override
    public boolean accept(Flags flags) {
        // Nameless flags are skipped, and the set drops repeated names.
        if (flags.getName() != null) {
            newSettings.add(flags.getName());
        }
        return false;
    }

    @Override
    public boolean accept(ExperimentConfig instance) { return false; }

    @Override
    public boolean accept(Experiment2 experiment) { return false; }

    @Override
    public boolean accept(ExperimentInfo instance) { return false; }

    @Override
    public boolean accept(Condition3 condition) { return false; }

    @Override
    public boolean accept(DeviceEvent deviceEvent) { return false; }

    /**
     * Returns the visitor's own set, not a copy; later visits still add to it.
     */
    static Set<String> getNewSettings(BucketVisitor visitor) { return visitor.newSettings; }
}
