package com.apptimize;

/**
 * The handle that the image loader hands out for drawing its images.
 */
class ImageHandle extends Handle {
    final ImageLoader loader;

    ImageHandle(ImageLoader loader, Object syntheticAccessTag) {
        this.loader = loader;
    }
}
