/*
 * One static boolean flag, false until some code sets it.
 */
package com.apptimize;


public class QueuedEvent {
    static boolean flag;
}
