/*
 * Implements Factory and adds no members of its own.
 */
package com.apptimize;


class DefaultFactory implements Factory {
}
