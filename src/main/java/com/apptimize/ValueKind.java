/*
 * Six enum constants, ALPHA through ETA, with no fields or methods.
 */
package com.apptimize;


enum ValueKind {
    ALPHA, BETA, GAMMA, EPSILON, ZETA, ETA;
}
