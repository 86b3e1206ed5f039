package com.apptimize;


class LoadTask implements Runnable {
    LoadTask(ImageLoader2 loader) {
    }
    public void run() {}
}
