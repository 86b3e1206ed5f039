/*
 * Each of the eight accept overloads passes its node, typed as NodeFilter, to visit and returns
 * visit's answer unchanged, so a subclass supplies visit alone.
 */
package com.apptimize;

/**
 * A visitor that handles every kind of node in one method.
 */
public abstract class NodeVisitor implements ConfigValueVisitor {
    /**
     * Receives every node type as its common NodeFilter type.
     */
    abstract boolean visit(NodeFilter nodeFilter);

    public boolean accept(Experiment o) { return visit(o); }
    public boolean accept(ConfigGroup o) { return visit(o); }
    public boolean accept(Flags o) { return visit(o); }
    public boolean accept(ExperimentConfig o) { return visit(o); }
    public boolean accept(ExperimentInfo o) { return visit(o); }
    public boolean accept(Experiment2 o) { return visit(o); }
    public boolean accept(Condition3 o) { return visit(o); }
    public boolean accept(DeviceEvent o) { return visit(o); }
}
