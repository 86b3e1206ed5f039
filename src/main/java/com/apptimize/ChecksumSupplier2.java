/*
 * Supplies one Adler32 value that combines the checksums of the owner's primary and secondary
 * sources, recomputed from scratch on every get.
 */
package com.apptimize;

import java.util.zip.Adler32;

class ChecksumSupplier2 implements ValueSupplier<Long> {
    final ChecksumTracker owner;

    ChecksumSupplier2(final ChecksumTracker owner) {
        this.owner = owner;
    }

    @Override
    public Long get() {
        Adler32 goldenChecksum = new Adler32();
        // The primary is fed in before the secondary, and Adler32 depends on input order, so
        // swapping these two calls changes the result.
        CryptoUtils.updateChecksum(goldenChecksum, CryptoUtils.checksumOf(owner.source.getPrimary()));
        CryptoUtils.updateChecksum(goldenChecksum, CryptoUtils.checksumOf(owner.source.getSecondary()));
        return goldenChecksum.getValue();
    }
}
