package com.apptimize;


public class ExperimentRequest {
    ExperimentRequest(ExperimentBuilder<?> builder) {
    }
}
