/*
 * Builds a status object holding the view hierarchy, the engine config and one fixed string value
 * under three string keys, and sends it through the engine. It then uploads the screenshot with
 * the same hierarchy.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the view hierarchy and uploads the screenshot.
 */
class ScreenshotUploadRunnable extends BaseRunnable {
    private static final String[] strings;
    final Engine engine;
    final JSONArray viewHierarchy;
    final Activity activity;
    final Bitmap shotBitmap;

    static {
        // the texts are stored XOR-encoded and decoded on class load
        String[] encoded = {"", "", "", "", ""};
        int[] key = {40, 12, 32, 108, 71};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] ^= key[i % 5];
            }
            strings[n] = new String(chars).intern();
        }
    }

    ScreenshotUploadRunnable(final Engine engine, final JSONArray viewHierarchy, final Activity activity,
                             final Bitmap shotBitmap) {
        this.engine = engine;
        this.viewHierarchy = viewHierarchy;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
    }

    @Override
    public void run() {
        try {
            final JSONObject status = new JSONObject();

            // The keys and the value come from the decoded strings table; index 1 of that table is
            // the warning text used on failure.
            status.put(strings[2], strings[4]);
            status.put(strings[0], viewHierarchy);
            status.put(strings[3], this.engine.config);

            this.engine.send(status);
        }
        catch (JSONException e) {
            // A JSON failure skips only the send; the upload below still runs.
            Logger.warning(Engine.TAG, strings[1]);
        }

        // Runs after the send attempt whether or not it succeeded, passing false as the last
        // argument.
        this.engine.upload(this.activity, this.shotBitmap, viewHierarchy, false);
    }
}
