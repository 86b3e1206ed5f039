package com.apptimize;

import java.util.Map;

class PublishTask implements Runnable {
    PublishTask(ExperimentRequestQueue owner, int token, Scope2 scope, ExperimentSnapshot snapshot, Map<Integer,Integer> optinCounts) {
    }
    public void run() {}
}
