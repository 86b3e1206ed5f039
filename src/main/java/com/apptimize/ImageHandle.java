package com.apptimize;

/**
 * The handle that the image loader hands out for drawing its images.
 */
class ImageHandle extends Handle {
    ImageHandle(ImageLoader loader, Object syntheticAccessTag) {
    }
}
