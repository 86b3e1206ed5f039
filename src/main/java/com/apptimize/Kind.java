/*
 * An enumeration of seven kinds; it holds no fields or behavior of its own.
 */
package com.apptimize;


enum Kind {
    DEFAULT, STORE, PAUSE, RESUME, CURRENT, LOADED, RESOLVED;
}
