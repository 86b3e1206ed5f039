/*
 * Immutable pair of an enrollment scope and the experiment snapshot resolved with it.
 */
package com.apptimize;

class ResolvedResult {
    final Scope2 scope;
    final ExperimentSnapshot snapshot;

    ResolvedResult(ExperimentRequestQueue owner, Scope2 scope, ExperimentSnapshot snapshot) {
        this.scope = scope;
        this.snapshot = snapshot;
    }
}
