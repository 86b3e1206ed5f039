/*
 * Abstract Runnable with no run(), so each concrete subclass must supply one.
 */
package com.apptimize;


abstract class BaseRunnable implements Runnable {
}
