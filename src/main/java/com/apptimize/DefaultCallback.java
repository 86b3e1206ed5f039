package com.apptimize;

/**
 * The callback of a single image request that nobody waits for.
 */
class DefaultCallback implements EventSession {
    /**
     * Nothing is kept from the loader, and every callback does nothing.
     */
    DefaultCallback(ImageLoader loader) {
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
