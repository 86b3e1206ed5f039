package com.apptimize;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the image URIs that the actions of a set of experiments refer to.
 */
class Tracker {
    /**
     * Keeps the order of first addition and drops duplicates.
     */
    private final Set<URI> uris = new LinkedHashSet<>();

    /**
     * Neither argument is kept.
     */
    Tracker(ImageLoader loader, Object syntheticAccessTag) {
    }

    synchronized void reset() {
        uris.clear();
    }

    synchronized void add(URI uri) {
        uris.add(uri);
    }

    synchronized List<URI> getUris() {
        // A copy, so callers can iterate while others add.
        return new ArrayList<>(uris);
    }
}
