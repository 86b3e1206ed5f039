/*
 * A Thread that takes its task and its name at construction.
 */
package com.apptimize;

class NamedThread extends Thread {
    NamedThread(Runnable task, String name) {
        super(task, name);
    }
}
