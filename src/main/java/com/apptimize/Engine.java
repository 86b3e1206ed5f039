package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import java.net.URI;
import org.json.JSONArray;
import org.json.JSONObject;

class Engine {
    static String TAG;
    Object config;
    void handleActivity(Activity activity) {}
    void processActivity(Activity activity) {}
    static void access$000(Engine engine, Activity activity) {}
    void send(JSONObject message) {}
    void upload(Activity activity, Bitmap screenshot, JSONArray viewHierarchy, boolean flag) {}
    boolean isActive() { return false; }
    void request(URI uri) {}
}
