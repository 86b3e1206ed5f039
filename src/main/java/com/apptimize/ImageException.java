package com.apptimize;


class ImageException extends RuntimeException {
}
