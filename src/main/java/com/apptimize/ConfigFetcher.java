package com.apptimize;


public interface ConfigFetcher extends Dispatcher {
    default void sync(Supplier<Long> version) {}
    default void publish(Supplier<Long> version) {}
    default void publishCall(String method, Supplier<Long> version, Object[] args) {}
    default void trigger(String method) {}
    default void report(String method, String arg) {}
}
