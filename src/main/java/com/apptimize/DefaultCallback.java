package com.apptimize;


class DefaultCallback implements EventSession {
    DefaultCallback(ImageLoader loader) {
    }
    public void proceed() {}
    public void onSuccess() {}
    public void onFailure() {}
}
