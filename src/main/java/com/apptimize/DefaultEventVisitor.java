package com.apptimize;

/**
 * Gives an accept method for every visited type that does nothing and returns true, so subclasses
 * such as SdkSnapshotBuilder and LoggingEventListener override only the types they handle and
 * inherit this result for the rest.
 */
public class DefaultEventVisitor implements ConfigValueVisitor {

    @Override
    public boolean accept(final Experiment experiment) {
        return true;
    }

    @Override
    public boolean accept(final ConfigGroup configGroup) {
        return true;
    }

    @Override
    public boolean accept(final ExperimentConfig instance) {
        return true;
    }

    @Override
    public boolean accept(final Experiment2 experiment) {
        return true;
    }

    @Override
    public boolean accept(final ExperimentInfo instance) {
        return true;
    }

    @Override
    public boolean accept(final Flags flags) {
        return true;
    }

    @Override
    public boolean accept(final Condition3 condition) {
        return true;
    }

    @Override
    public boolean accept(DeviceEvent deviceEvent) {
        return true;
    }

    public static int instanceCount = 0;
}
