/*
 * Callback with one no-argument method, called when a flush happens.
 */
package com.apptimize;


interface SinkListener {
    void onFlush() ;
}
