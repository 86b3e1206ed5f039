/*
 * Runnable that, when run, calls ImageLoader.notifyBitmapReady for its loader and URI, passing
 * null as the third argument.
 */
package com.apptimize;

import java.net.URI;

class UriLoadTask implements Runnable {

    final ImageLoader imageLoader;

    final URI uri;

    UriLoadTask(ImageLoader imageLoader, URI uri) {
        this.imageLoader = imageLoader;
        this.uri = uri;
    }

    @Override
    public void run() {
        ImageLoader.notifyBitmapReady(imageLoader, uri, null);
    }
}
