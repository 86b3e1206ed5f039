/*
 * Wraps the Bitmap factory that takes DisplayMetrics, suppressing lint's API-level check so
 * callers can invoke it directly.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

class BitmapCompat {

    @SuppressLint("NewApi")
    public static Bitmap createBitmap(DisplayMetrics display, int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(display, width, height, config);
    }
}
