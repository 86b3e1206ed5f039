package com.apptimize;

import java.net.URI;

class FetchTask implements Runnable {
    final ImageLoader2 loader;
    final URI uri;

    FetchTask(ImageLoader2 loader, URI uri) {
        this.loader = loader;
        this.uri = uri;
    }

    @Override
    public void run() {
        loader.process(uri);
    }
}
