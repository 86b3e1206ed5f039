package com.apptimize;

import android.content.Context;
import java.io.IOException;

class FileProcessLock implements ProcessLock {
    FileProcessLock(Context context, String fileName) {
    }
    public void lock() throws IOException {}
    public void unlock() throws IOException {}
}
