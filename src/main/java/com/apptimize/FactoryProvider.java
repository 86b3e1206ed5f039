/*
 * Static entry point returning a new DefaultFactory, typed as Factory, on each call.
 */
package com.apptimize;

public class FactoryProvider {
    public static Factory create() {
        return new DefaultFactory();
    }
}
