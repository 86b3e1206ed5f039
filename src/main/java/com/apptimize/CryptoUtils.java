package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Adler32;
import java.util.zip.GZIPOutputStream;

/**
 * Checksums, stream reading and request body compression.
 */
class CryptoUtils {
    // feeds the eight bytes of value into the checksum
    static void updateChecksum(Adler32 checksum, long value) {
        // Most significant byte first: shifts 56, 48, down to 0 give eight updates; 0x0102 feeds
        // six zeros, then 1, then 2.
        for (int shift = 56; shift >= 0; shift -= 8) {
            checksum.update((int) (value >>> shift) & 0xff);
        }
    }

    // Adler-32 of the bytes (or, for any other value, of its text in UTF-8); 0 for null
    static long checksumOf(Object value) {
        if (value == null) {
            return 0L;
        }
        // A byte array is checksummed as it is, anything else through toString, so equal texts
        // give equal checksums.
        byte[] bytes = value instanceof byte[] ? (byte[]) value : value.toString().getBytes(StandardCharsets.UTF_8);
        Adler32 checksum = new Adler32();
        checksum.update(bytes, 0, bytes.length);
        return checksum.getValue();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        // Reads until end of stream; the stream is not closed here.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    // gzip of the body in UTF-8; empty when it cannot be compressed
    static byte[] compress(String body) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(body.getBytes(StandardCharsets.UTF_8));
            // Closing writes the gzip trailer; reading the bytes out before close would give a
            // truncated stream.
            gzip.close();
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
