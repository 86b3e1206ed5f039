package com.apptimize;

/** What a remote config entry gives: the variant info that holds its value events, and its parameters. */
public class ExperimentResult {
    final ExperimentInfo record;
    final ConfigParams params;

    public ExperimentResult(ExperimentInfo record, ConfigParams params) {
        this.record = record;
        this.params = params;
    }
}
