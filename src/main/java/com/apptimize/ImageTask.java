package com.apptimize;

import java.net.URI;
import java.util.TreeSet;
import java.util.zip.Adler32;

/**
 * The image loader's version: a checksum over the URIs whose images are loaded.
 */
class ImageTask implements ValueSupplier<Long> {
    final ImageLoader loader;

    ImageTask(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public Long get() {
        Adler32 checksum = new Adler32();
        for (URI uri : new TreeSet<>(loader.drawableCache.keySet())) {
            CryptoUtils.updateChecksum(checksum, CryptoUtils.checksumOf(uri.toString()));
        }
        return checksum.getValue();
    }
}
