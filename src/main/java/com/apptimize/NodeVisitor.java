package com.apptimize;


public abstract class NodeVisitor implements ConfigValueVisitor {
    abstract boolean visit(NodeFilter nodeFilter) ;
    public boolean accept(Experiment o) { return false; }
    public boolean accept(ConfigGroup o) { return false; }
    public boolean accept(Flags o) { return false; }
    public boolean accept(ExperimentConfig o) { return false; }
    public boolean accept(ExperimentInfo o) { return false; }
    public boolean accept(Experiment2 o) { return false; }
    public boolean accept(Condition3 o) { return false; }
    public boolean accept(DeviceEvent o) { return false; }
}
