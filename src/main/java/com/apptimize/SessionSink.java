/*
 * Operations of a session's request pipeline: stopping and idling, setting the user, submitting
 * prioritized requests, handling server responses, flushing and retiring queued payloads.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;
import org.json.JSONObject;

interface SessionSink {
    void stop() ;
    boolean isStopped() ;
    void waitForIdle() ;
    void releaseWait() ;
    void setUserId(String userId) ;
    void submitRequest(EventRecord<?,?> request, Priority priority) ;
    void processResponses(List<JSONObject> responses, HttpURLConnection connection) ;
    void flush() ;
    void retireQueued(Set<Payload> payloads) ;
}
