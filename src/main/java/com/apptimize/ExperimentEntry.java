package com.apptimize;

import java.util.List;

public class ExperimentEntry {
    ExperimentEntry.Details details;
    public static class Details {
        List<ExperimentRecord> records;
    }
}
