package com.apptimize;

import android.graphics.Bitmap;
import java.net.URI;

class Callbacks {
    Callbacks(ImageLoader loader, Object syntheticAccessTag) {
    }
    void onLoaded(URI uri, Bitmap bitmap) {}
}
