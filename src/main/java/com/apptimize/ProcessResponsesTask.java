package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import org.json.JSONObject;

class ProcessResponsesTask implements Runnable {
    ProcessResponsesTask(SyncSession session, List<JSONObject> responses, HttpURLConnection connection) {
    }
    public void run() {}
}
