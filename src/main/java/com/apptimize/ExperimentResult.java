package com.apptimize;


public class ExperimentResult {
    public ExperimentResult(ExperimentInfo record, ConfigParams params) {
    }
}
