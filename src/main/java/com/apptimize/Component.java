package com.apptimize;


public interface Component extends CounterHost {
    default Supplier<Long> createTask() { return null; }
    default void refresh() {}
    default void pause() {}
    default void flush() {}
    default Supplier<Long> createVersionProvider() { return null; }
    default void reload() {}
    default void reset() {}
    default void sync() {}
    default Supplier<Long> newPoller() { return null; }
    default void onPause() {}
    default void onResume() {}
    default void onStop() {}
    default Supplier<Long> createClock() { return null; }
    default void onStart() {}
    default void notifyChanged() {}
}
