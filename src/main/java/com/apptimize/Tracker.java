package com.apptimize;

import java.net.URI;
import java.util.List;

class Tracker {
    Tracker(ImageLoader loader, Object syntheticAccessTag) {
    }
    void reset() {}
    List<URI> getUris() { return null; }
}
