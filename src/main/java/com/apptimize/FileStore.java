package com.apptimize;

import android.content.Context;
import java.io.File;

class FileStore {
    static DateStringPair readPrimaryRecord(Context context, ApptimizeSettings settings, String fileName) { return null; }
    static DateStringPair readSecondaryRecord(Context context, ApptimizeSettings settings, String fileName) { return null; }
    static File getFile(Context context, String fileName) { return null; }
    static File getDirectory(Context context) { return null; }
}
