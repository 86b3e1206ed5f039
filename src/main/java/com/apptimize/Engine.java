package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The editor session's side of the visual editor: sends the view tree and a screenshot of the
 * activity in front, and asks the editor for images it refers to.
 */
class Engine {
    static final String TAG = Engine.class.getSimpleName();
    private static final String[] keys = {"", "", ""};

    private final SyncController sync;
    private final ActivityTracker tracker;
    final Recorder recorder;
    final ActivityMonitor monitor;
    // the editor's session settings, sent back with each view tree
    Object config;

    Engine(SyncController sync, ActivityTracker tracker, Recorder recorder, ActivityMonitor monitor) {
        this.sync = sync;
        this.tracker = tracker;
        this.recorder = recorder;
        this.monitor = monitor;
    }

    /** Tracks the activity in front, then sends its view tree and screenshot. */
    void start() {
        recorder.post(new DeferredRunnable(this, recorder));
        recorder.post(new SchedulerRunnable(this, recorder));
    }

    /** Sends the view tree and a screenshot of the activity. */
    void handleActivity(Activity activity) {
        // With no activity in front, nothing is sent.
        if (activity == null) {
            return;
        }
        View root = ViewUtils.getActivityRoot(activity);
        ViewTracker rootTracker = tracker.manager.findTracker(root);
        JSONArray tree = new JSONArray();
        try {
            // A root with no tracker still sends a screenshot, with an empty view tree.
            if (rootTracker != null) {
                tree.put(rootTracker.toJson());
            }
        } catch (JSONException e) {
            Logger.warning(TAG, keys[0], e);
        }
        // Run directly, on the calling thread, not posted to the recorder.
        new ScreenshotUploadRunnable(this, tree, activity, screenshot(root)).run();
    }

    private static Bitmap screenshot(View root) {
        // At least 1x1, because Bitmap.createBitmap rejects a zero width or height, which a view
        // that has not been laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    void send(JSONObject message) {
        sync.sendMessage(message);
    }

    void upload(Activity activity, Bitmap screenshot, JSONArray viewHierarchy, boolean flag) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless; Android ignores the quality value for this format.
        screenshot.compress(Bitmap.CompressFormat.PNG, 100, png);
        try {
            JSONObject message = new JSONObject();
            message.put(keys[2], flag);
            message.put(keys[1], tracker.idFor(activity));
            // NO_WRAP keeps the Base64 text on one line with no newlines inside the JSON string.
            message.put(keys[0], Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
            send(message);
        } catch (JSONException e) {
            Logger.warning(TAG, keys[0], e);
        }
    }

    /** Whether an editor is connected. */
    boolean isActive() {
        return sync.isConnected();
    }

    /** Asks the editor for an image that a change refers to. */
    void request(URI uri) {
        try {
            // A message that cannot be built is logged, not thrown.
            send(new JSONObject().put(keys[0], uri.toString()));
        } catch (JSONException e) {
            Logger.warning(TAG, keys[0], e);
        }
    }
}
