/*
 * forType builds an identity mapper for one class: convert passes the source through a cast that
 * throws ClassCastException on a wrong type, and convertBack returns the value unchanged.
 */
package com.apptimize;

/**
 * Values stored and set in the same type.
 */
class TypeMapper {
    static <T> Mapper<T, T> forType(final Class<T> type) {
        return new Mapper<T, T>() {
            @Override
            public T convert(T source) {
                return type.cast(source);
            }

            @Override
            public T convertBack(T value) {
                return value;
            }

            @Override
            public Class<T> getSourceType() {
                return type;
            }

            @Override
            public Class<T> getTargetType() {
                return type;
            }
        };
    }
}
