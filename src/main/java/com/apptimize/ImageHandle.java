package com.apptimize;


class ImageHandle extends Handle {
    ImageHandle(ImageLoader loader, Object syntheticAccessTag) {
    }
}
