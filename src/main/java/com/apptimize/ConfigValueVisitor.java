/*
 * Visitor over configuration objects with one accept overload per type; Java picks the overload
 * from the argument's compile-time type.
 */
package com.apptimize;

public interface ConfigValueVisitor {
    boolean accept(Experiment object);

    boolean accept(ConfigGroup configGroup);

    boolean accept(Flags flags);

    boolean accept(ExperimentConfig experimentConfig);

    boolean accept(ExperimentInfo object);

    boolean accept(Experiment2 object);

    boolean accept(Condition3 object);

    boolean accept(DeviceEvent object);
}
