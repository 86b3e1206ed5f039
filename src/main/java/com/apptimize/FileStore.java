package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * The SDK's files in the app's file directory; a record is a file's text with the time it was last written.
 */
class FileStore {
    // The SDK's folder under the app's files (hidden)
    private static final String DIRECTORY = "";

    static DateStringPair readPrimaryRecord(Context context, ApptimizeSettings settings, String fileName) {
        return readRecord(settings, getFile(context, fileName));
    }

    static DateStringPair readSecondaryRecord(Context context, ApptimizeSettings settings, String fileName) {
        return readRecord(settings, getFile(context, fileName));
    }

    static File getFile(Context context, String fileName) {
        return new File(getDirectory(context), fileName);
    }

    static File getDirectory(Context context) {
        return new File(context.getFilesDir(), DIRECTORY);
    }

    // null when the file is missing or can't be read
    private static DateStringPair readRecord(ApptimizeSettings settings, File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            String text = new String(CryptoUtils.readAll(in), StandardCharsets.UTF_8);
            return new DateStringPair(new Date(file.lastModified()), text, null);
        } catch (IOException e) {
            settings.getErrorReporter().report(EventType2.IO_ERROR, e);
            return null;
        }
    }
}
