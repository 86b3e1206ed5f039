package com.apptimize;


public interface Mapper<S, T> {
    default T convert(S source) { return null; }
    default T fromJson(S source) { return null; }
    default S reverse(T value) { return null; }
    default S convertBack(T value) { return null; }
    default S toJson(T value) { return null; }
    default Class<S> sourceClass() { return null; }
    default Class<S> getSourceType() { return null; }
    default Class<S> getJsonClass() { return null; }
    default Class<S> getType() { return null; }
    default Class<T> targetClass() { return null; }
    default Class<T> getTargetType() { return null; }
    default Class<T> getValueClass() { return null; }
    default Class<? extends T> getEntityClass() { return null; }
    default void apply(S value) {}
}
