package com.apptimize;

/**
 * Thrown when an image that a change refers to can't be had.
 */
class ImageException extends RuntimeException {
}
