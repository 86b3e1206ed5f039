package com.apptimize;


class Visitor implements ConfigValueVisitor {
    Visitor(ConfigValueVisitor delegate) {
    }
    Visitor add(Converter<?,?> converter) { return null; }
    public boolean accept(Experiment o) { return false; }
    public boolean accept(ConfigGroup o) { return false; }
    public boolean accept(Flags o) { return false; }
    public boolean accept(ExperimentConfig o) { return false; }
    public boolean accept(ExperimentInfo o) { return false; }
    public boolean accept(Experiment2 o) { return false; }
    public boolean accept(Condition3 o) { return false; }
    public boolean accept(DeviceEvent o) { return false; }
}
