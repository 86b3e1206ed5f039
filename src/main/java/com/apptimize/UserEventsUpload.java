/*
 * An interface with one upload method taking and returning nothing.
 */
package com.apptimize;


interface UserEventsUpload {
    void upload() ;
}
