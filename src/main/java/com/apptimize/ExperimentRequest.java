package com.apptimize;

/**
 * What ExperimentBuilder builds: the request, with the record it was built from.
 */
public class ExperimentRequest {
    final ExperimentBuilder<?> record;

    ExperimentRequest(ExperimentBuilder<?> builder) {
        this.record = builder;
    }
}
