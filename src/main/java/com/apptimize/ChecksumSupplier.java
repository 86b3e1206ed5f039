package com.apptimize;

import java.util.zip.Adler32;

class ChecksumSupplier implements ValueSupplier<Long> {
    final Config config;

    ChecksumSupplier(Config config) {
        this.config = config;
    }

    @Override
    public Long get() {
        Adler32 a32 = new Adler32();
        CryptoUtils.updateChecksum(a32, CryptoUtils.checksumOf(config.key));
        String uid = config.uidSource.getUid();
        CryptoUtils.updateChecksum(a32, CryptoUtils.checksumOf(uid));
        final long checksum = a32.getValue();
        return checksum;
    }
}
