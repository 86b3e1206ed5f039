package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

/**
 * Receives what a render node draws.
 */
public class Handle {
    private static final Handle DEFAULT = new Handle();
    private BitmapDrawable drawable;

    public static Handle defaultHandle() {
        return DEFAULT;
    }

    public void setDrawable(BitmapDrawable drawable) {
        this.drawable = drawable;
    }
}
