package com.apptimize;

/**
 * Converts values between a source form S (as stored, e.g. JSON) and a target form T (as used on views).
 */
public interface Mapper<S, T> {
    /**
     * Every method throws unless overridden, so implementers override only the directions they
     * support.
     */
    default T convert(S source) { throw new UnsupportedOperationException(); }
    default S convertBack(T value) { throw new UnsupportedOperationException(); }
    default Class<S> getSourceType() { throw new UnsupportedOperationException(); }
    default Class<T> getTargetType() { throw new UnsupportedOperationException(); }
    default void apply(S value) { throw new UnsupportedOperationException(); }
}
