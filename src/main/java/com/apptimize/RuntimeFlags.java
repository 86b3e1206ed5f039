/*
 * One static boolean control flag, false until some code sets it.
 */
package com.apptimize;


class RuntimeFlags {
    static boolean controlFlag;
}
