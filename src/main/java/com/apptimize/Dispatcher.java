package com.apptimize;


public interface Dispatcher {
    default void dispatch(Supplier<Long> version) {}
    default void dispatch(String method, Supplier<Long> version, Object[] args) {}
    default void invoke(String method, Supplier<Long> version, Object[] args) {}
    default void submit(String method, Supplier<Long> version, Object[] args) {}
    default void call(String method, Object... args) {}
    default void refresh() {}
    default void initialize() {}
    default void recordEvent(String type, String uuid, Supplier<Long> timestamp, Object[] events) {}
    default void dropEvent(String type, String uuid, Supplier<Long> timestamp, Object[] events) {}
    default void setListener(SinkListener listener) {}
    default void flush() {}
    default void start() {}
    default void stop() {}
    default void pause() {}
    default void reset() {}
    default int getLimit() { return 0; }
    default boolean isAvailable(long threadIdOrTimestamp) { return false; }
}
