/*
 * Holds two static boolean switches, false until some code assigns them.
 */
package com.apptimize;


class BuildConfig2 {
    static boolean flag;
    static boolean enabled;
}
