package com.apptimize;

/**
 * The callback of a single image request that nobody waits for.
 */
class DefaultCallback implements EventSession {
    final ImageLoader loader;

    DefaultCallback(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void proceed() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }
}
