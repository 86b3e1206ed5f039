package com.apptimize;


class ImageTask implements Supplier<Long> {
    ImageTask(ImageLoader loader) {
    }
    public Long get() { return null; }
}
