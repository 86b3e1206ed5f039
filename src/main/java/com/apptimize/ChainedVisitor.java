/*
 * Combines two ConfigValueVisitors into one, so a single walk of the experiment configuration
 * serves both, answering each node type with the logical and of their answers.
 */
package com.apptimize;

/**
 * Hands every node to two visitors; the node's children are walked only when both accept it.
 */
class ChainedVisitor extends DefaultEventVisitor {
    private final ConfigValueVisitor first;
    private final ConfigValueVisitor second;

    ChainedVisitor(ConfigValueVisitor first, ConfigValueVisitor second) {
        this.first = first;
        this.second = second;
    }

    /**
     * The non-short-circuit & makes the second visitor see every node even when the first rejects
     * it, so each visitor's side effects happen for every node the walk reaches, whatever the
     * other answers.
     */
    @Override
    public boolean accept(Experiment o) { return first.accept(o) & second.accept(o); }
    @Override
    public boolean accept(ConfigGroup o) { return first.accept(o) & second.accept(o); }
    @Override
    public boolean accept(Flags o) { return first.accept(o) & second.accept(o); }
    @Override
    public boolean accept(ExperimentConfig o) { return first.accept(o) & second.accept(o); }
    @Override
    public boolean accept(ExperimentInfo o) { return first.accept(o) & second.accept(o); }
    @Override
    public boolean accept(Experiment2 o) { return first.accept(o) & second.accept(o); }
    @Override
    public boolean accept(Condition3 o) { return first.accept(o) & second.accept(o); }
    @Override
    public boolean accept(DeviceEvent o) { return first.accept(o) & second.accept(o); }
}
