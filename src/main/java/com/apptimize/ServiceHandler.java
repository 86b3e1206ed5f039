/*
 * Each service exposes a state object; update is run on it when a message names that service.
 */
package com.apptimize;


public interface ServiceHandler {
    ServiceHandler.State getState() ;
    public static interface State {
        void update() ;
    }
}
