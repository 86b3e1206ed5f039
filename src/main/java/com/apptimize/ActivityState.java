/*
 * The three activity states, in ordinal order BACKGROUND, LEAVING, FOREGROUND.
 */
package com.apptimize;


enum ActivityState {
    BACKGROUND, LEAVING, FOREGROUND;
}
