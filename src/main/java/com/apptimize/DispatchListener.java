/*
 * A SinkListener subtype that adds no methods of its own.
 */
package com.apptimize;


interface DispatchListener extends SinkListener {
}
