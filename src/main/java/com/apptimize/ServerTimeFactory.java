/*
 * Makes a fresh ServerTimeRequest on each call, with all fields zero.
 */
package com.apptimize;

class ServerTimeFactory {
    static ServerTimeRequest create() {
        return new ServerTimeRequest();
    }
}
