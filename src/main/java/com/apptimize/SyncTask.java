/*
 * Copying into a TreeMap and each value set into a TreeSet fixes the order of keys and values, so
 * equal settings give the same version whatever order the map and sets iterate in.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.Adler32;

/** The config manager's version: a checksum over its settings map. */
class SyncTask implements ValueSupplier<Long> {
    final ConfigManager manager;

    SyncTask(ConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public Long get() {
        Adler32 checksum = new Adler32();
        for (Map.Entry<String, Set<String>> entry : new TreeMap<>(manager.getSettings()).entrySet()) {
            CryptoUtils.updateChecksum(checksum, CryptoUtils.checksumOf(entry.getKey()));
            for (String value : new TreeSet<>(entry.getValue())) {
                CryptoUtils.updateChecksum(checksum, CryptoUtils.checksumOf(value));
            }
        }
        // Adler32 holds 32 bits, so the version lies between 0 and 2^32 - 1.
        return checksum.getValue();
    }
}
