/*
 * Computes a fresh Adler-32 value over the key's checksum followed by the current uid's checksum
 * each time get is called.
 */
package com.apptimize;

import java.util.zip.Adler32;

class ChecksumSupplier implements ValueSupplier<Long> {
    final Config config;

    ChecksumSupplier(Config config) {
        this.config = config;
    }

    @Override
    public Long get() {
        Adler32 checksum = new Adler32();
        CryptoUtils.updateChecksum(checksum, CryptoUtils.checksumOf(config.key));
        // The uid is read on every call, so the result follows any change in the uid source.
        String uid = config.uidSource.getUid();
        CryptoUtils.updateChecksum(checksum, CryptoUtils.checksumOf(uid));
        return checksum.getValue();
    }
}
