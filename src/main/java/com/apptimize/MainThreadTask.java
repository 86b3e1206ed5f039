/*
 * An abstract ActivityCallback that adds no members of its own.
 */
package com.apptimize;

public abstract class MainThreadTask extends ActivityCallback {
}
