package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Adler32;

class CryptoUtils {
    static void updateChecksum(Adler32 checksum, long value) {}
    static long checksumOf(Object value) { return 0L; }
    static byte[] readAll(InputStream in) throws IOException { return null; }
    static byte[] compress(String body) { return null; }
}
