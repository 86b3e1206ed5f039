/*
 * An unchecked exception that carries only a message.
 */
package com.apptimize;


class DecodeException extends RuntimeException {
    DecodeException(String message) {
        super(message);
    }
}
