/*
 * Declares no fields or methods.
 */
package com.apptimize;


class SdkLogger {
}
