/*
 * A checked exception that carries a message and nothing else.
 */
package com.apptimize;

class ConditionException extends Exception {
    ConditionException(String message) {
        super(message);
    }
}
