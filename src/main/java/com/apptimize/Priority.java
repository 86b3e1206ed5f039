package com.apptimize;

/**
 * How soon a submitted record is uploaded: IMMEDIATE starts an upload.
 */
public enum Priority {
    /**
     * Only IMMEDIATE starts an upload when the record is submitted.
     */
    NORMAL, IMMEDIATE;
}
