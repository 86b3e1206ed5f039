/*
 * Deletes each file in the image loader's cache directory whose name is not the file name the
 * loader derives from one of the needed URIs. With an empty set of needed URIs, every file in that
 * directory is removed.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

class CacheCleanupRunnable extends BaseRunnable {
    final ImageLoader2 loader;
    final Set<URI> neededUris;

    CacheCleanupRunnable(final ImageLoader2 loader, final Set<URI> neededUris) {
        this.loader = loader;
        this.neededUris = neededUris;
    }

    @Override
    public void run() {
        // build the file names still needed
        Set<String> neededHashes = new HashSet<String>();

        for(URI uri : this.neededUris) {
            neededHashes.add(loader.toFileName(uri));
        }

        // Disk writes are permitted on this thread only for the deletion loop, and the previous
        // policy is restored in finally.
        StrictMode.ThreadPolicy previous = StrictMode.allowThreadDiskWrites();

        try {
            for(File file : ImageLoader2.getCacheDir(loader.context).listFiles()) {
                if(!neededHashes.contains(file.getName())) {
                    file.delete();
                }
            }
        }
        finally {
            StrictMode.setThreadPolicy(previous);
        }
    }
}
