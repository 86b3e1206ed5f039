package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.ReentrantLock;

// Serialises guarded work: a thread lock inside this process, a lock on a file that the app's
// processes share across them, kept apart from the records in the app's files folder.
class FileProcessLock implements ProcessLock {
    private final File file;
    private final ReentrantLock threadLock = new ReentrantLock();
    private RandomAccessFile access = null;
    private FileLock fileLock = null;

    FileProcessLock(Context context, String fileName) {
        this.file = new File(context.getNoBackupFilesDir(), context.getPackageName() + fileName);
    }

    public void lock() throws IOException {
        threadLock.lock();
        try {
            access = new RandomAccessFile(file, "rw");
            fileLock = access.getChannel().lock();
        } catch (IOException e) {
            if (access != null) {
                access.close();
                access = null;
            }
            threadLock.unlock();
            throw e;
        }
    }

    public void unlock() throws IOException {
        try {
            fileLock.release();
            access.close();
        } finally {
            fileLock = null;
            access = null;
            threadLock.unlock();
        }
    }
}
