package com.apptimize;

import android.graphics.Bitmap;
import java.net.URI;

/**
 * Hands the downloader's bitmaps back to the image loader.
 */
class Callbacks {
    final ImageLoader loader;

    Callbacks(ImageLoader loader, Object syntheticAccessTag) {
        this.loader = loader;
    }

    void onLoaded(URI uri, Bitmap bitmap) {
        // Forwards through ImageLoader's static method, passing this loader explicitly.
        ImageLoader.notifyBitmapReady(loader, uri, bitmap);
    }
}
