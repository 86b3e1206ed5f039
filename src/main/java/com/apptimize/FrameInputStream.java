package com.apptimize;

import java.io.FilterInputStream;
import java.io.InputStream;

class FrameInputStream extends FilterInputStream {
    FrameInputStream(InputStream in) {
        super(in);
    }
}
