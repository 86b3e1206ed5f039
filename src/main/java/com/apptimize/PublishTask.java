/*
 * When run, delivers one resolved result to the owning queue's observers, passing the token,
 * scope, snapshot and opt-in counts unchanged.
 */
package com.apptimize;

import java.util.Map;

class PublishTask implements Runnable {
    private final ExperimentRequestQueue owner;
    private final int token;
    private final Scope2 scope;
    private final ExperimentSnapshot snapshot;
    private final Map<Integer, Integer> optinCounts;

    PublishTask(ExperimentRequestQueue owner, int token, Scope2 scope, ExperimentSnapshot snapshot, Map<Integer,Integer> optinCounts) {
        this.owner = owner;
        this.token = token;
        this.scope = scope;
        this.snapshot = snapshot;
        this.optinCounts = optinCounts;
    }

    public void run() {
        // The observers are read at run time, not at construction.
        for (Observer observer : owner.observers) {
            observer.onResult(token, scope, snapshot, optinCounts);
        }
    }
}
