package com.apptimize;

/**
 * The kind of value a binding carries.
 */
enum Scope {
    /**
     * Only two kinds, so a switch over a binding's value needs just these cases.
     */
    NUMERIC, BOOLEAN;
}
