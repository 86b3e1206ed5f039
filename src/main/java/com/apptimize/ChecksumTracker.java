package com.apptimize;

/**
 * Tracks the two texts whose checksums ChecksumSupplier2 combines.
 */
class ChecksumTracker {
    /**
     * The texts are read from the source; this tracker stores neither of them.
     */
    final ChecksumTracker.Source source;

    ChecksumTracker(ChecksumTracker.Source source) {
        this.source = source;
    }

    static interface Source {
        String getPrimary();

        String getSecondary();
    }
}
