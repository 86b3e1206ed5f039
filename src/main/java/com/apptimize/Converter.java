package com.apptimize;


abstract class Converter<S, T> {
    protected Converter(Class<S> sourceType, T defaultValue) {
    }
    protected abstract T convert(S source) ;
    protected T getDefault() { return null; }
}
