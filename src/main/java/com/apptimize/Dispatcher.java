/*
 * Operations of an event dispatcher; every method has a default, so an implementation overrides
 * only what it needs.
 */
package com.apptimize;


public interface Dispatcher {
    default void refresh() {}
    default void initialize() {}
    default void recordEvent(String type, String uuid, ValueSupplier<Long> timestamp, Object[] events) {}
    default void dropEvent(String type, String uuid, ValueSupplier<Long> timestamp, Object[] events) {}
    default void setListener(SinkListener listener) {}
    default void flush() {}
    default void start() {}
    default void stop() {}
    default void pause() {}
    default void reset() {}
    /**
     * By default a dispatcher reports a count of zero and is never available.
     */
    default int getCount() { return 0; }
    default boolean isAvailable(long threadIdOrTimestamp) { return false; }
}
