package com.apptimize;

import java.util.List;

/** An experiment of an experiment-list value, with the records its variant holds. */
public class ExperimentEntry {
    ExperimentEntry.Details details;

    ExperimentEntry(List<ExperimentRecord> records) {
        details = new Details();
        details.records = records;
    }

    public static class Details {
        List<ExperimentRecord> records;
    }
}
