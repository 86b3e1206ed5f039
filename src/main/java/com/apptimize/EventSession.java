/*
 * Callbacks through which a listener continues or finishes an event.
 */
package com.apptimize;


public interface EventSession {
    void proceed() ;
    void onSuccess() ;
    void onFailure() ;
}
