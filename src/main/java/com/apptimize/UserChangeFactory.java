/*
 * Creates a new UserChangeBuilder on each call; nothing is shared.
 */
package com.apptimize;

class UserChangeFactory {
    static UserChangeBuilder create() {
        return new UserChangeBuilder();
    }
}
