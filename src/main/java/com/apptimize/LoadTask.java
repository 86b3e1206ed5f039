/*
 * Wraps one ensureCacheDir call on the given loader as a Runnable; each run repeats the call.
 */
package com.apptimize;

/**
 * Prepares the downloader's disk cache.
 */
class LoadTask implements Runnable {
    final ImageLoader2 loader;

    LoadTask(ImageLoader2 loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.ensureCacheDir();
    }
}
