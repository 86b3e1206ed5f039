package com.apptimize;

import java.util.List;

public abstract class ContextSource {
    public int getRevision() { return 0; }
    public int getVersion() { return 0; }
    public List<ExperimentRecord> getExperimentRecords() { return null; }
    public boolean accept(ConfigValueVisitor visitor) { return false; }
}
