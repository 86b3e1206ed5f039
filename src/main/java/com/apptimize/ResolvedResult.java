package com.apptimize;


class ResolvedResult {
    Scope2 scope;
    ExperimentSnapshot snapshot;
    ResolvedResult(ExperimentRequestQueue owner, Scope2 scope, ExperimentSnapshot snapshot) {
    }
}
