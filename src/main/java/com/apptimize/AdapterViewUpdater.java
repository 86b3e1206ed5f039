/*
 * Empty package-private class that declares no fields or methods.
 */
package com.apptimize;


class AdapterViewUpdater {
}
