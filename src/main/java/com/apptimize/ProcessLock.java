/*
 * A lock taken and released in pairs; either step can throw IOException.
 */
package com.apptimize;

import java.io.IOException;

interface ProcessLock {
    void lock() throws IOException;
    void unlock() throws IOException;
}
