/*
 * Generic interface for anything that yields a value of type E when asked.
 */
package com.apptimize;

public interface ValueSupplier<E> {
    E get();
}
