/*
 * Error kinds; it holds the single constant TASK_FAILED.
 */
package com.apptimize;


public enum ErrorType {
    TASK_FAILED;
}
