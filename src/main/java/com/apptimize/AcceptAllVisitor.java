/*
 * Delegating visitor that accepts every ExperimentConfig, Experiment2 and DeviceEvent
 * unconditionally, returning true and handing the wrapped visitor to its superclass.
 */
package com.apptimize;

class AcceptAllVisitor extends DelegatingVisitor {
    AcceptAllVisitor(ConfigValueVisitor configValueVisitor) {
        super(configValueVisitor);
    }

    @Override
    public boolean accept(ExperimentConfig experimentConfig) {
        return true;
    }

    @Override
    public boolean accept(Experiment2 experiment2) {
        return true;
    }

    @Override
    public boolean accept(DeviceEvent deviceEvent) {
        return true;
    }
}
