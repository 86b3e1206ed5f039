/*
 * Schedules and reschedules work after a delay in milliseconds.
 */
package com.apptimize;


interface EventWriter {
    void schedule(long delayMs) ;
    void reschedule(long delayMs) ;
}
