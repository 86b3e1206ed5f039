package com.apptimize;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The socket's input, read byte by byte for the handshake's lines and in whole parts for the frames.
 */
class FrameInputStream extends FilterInputStream {
    FrameInputStream(InputStream in) {
        super(in);
    }

    /** The next byte (0..255); the stream's end inside a frame is an error. */
    int readByte() throws IOException {
        int read = read();
        if (read == -1) {
            throw new EOFException();
        }
        return read;
    }

    byte[] readFully(int length) throws IOException {
        byte[] buffer = new byte[length];
        int done = 0;
        while (done < length) {
            int read = read(buffer, done, length - done);
            if (read == -1) {
                throw new EOFException();
            }
            done += read;
        }
        return buffer;
    }
}
