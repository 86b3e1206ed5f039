package com.apptimize;


public interface Supplier<T> {
    T get() ;
}
