package com.apptimize;

import java.util.List;

public class ExperimentListValue extends ValueSource {
    public List<ExperimentEntry> getEntries() { return null; }
}
