/*
 * Fills a caller-supplied Point with the Display's real size via Display.getRealSize, with the
 * NewApi lint check suppressed.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.Display;

class DisplaySizes
{
    @SuppressLint({ "NewApi" })
    public static void readRealSize(final Display display, final Point point) {
        display.getRealSize(point);
    }
}
