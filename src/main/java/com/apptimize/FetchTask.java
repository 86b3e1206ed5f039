package com.apptimize;

import java.net.URI;

class FetchTask implements Runnable {
    FetchTask(ImageLoader2 loader, URI uri) {
    }
    public void run() {}
}
