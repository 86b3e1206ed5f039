package com.apptimize;

import java.util.List;

public class ExperimentListValue extends Targeting {
    private final List<ExperimentEntry> entries;

    ExperimentListValue(long timestamp, List<ExperimentEntry> entries) {
        super(timestamp);
        this.entries = entries;
    }

    public List<ExperimentEntry> getEntries() {
        return entries;
    }
}
