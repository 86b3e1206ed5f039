package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

public class Handle {
    public static Handle defaultHandle() { return null; }
    public void setDrawable(BitmapDrawable drawable) {}
}
