/*
 * Looks up values by string key, with a separate check for whether a key is present.
 */
package com.apptimize;


public interface PropertyAccessor {
    boolean hasProperty(String key) ;
    Object getProperty(String key) ;
}
