package com.apptimize;

/**
 * A value worked out for the nodes of one type while a {@link DelegatingVisitor} walks the experiment
 * tree. Nodes of other types keep the value of the nearest enclosing node of the type (or the default).
 */
abstract class Converter<S, T> {
    private final Class<S> sourceType;
    private final T defaultValue;
    private T value;

    protected Converter(Class<S> sourceType, T defaultValue) {
        this.sourceType = sourceType;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    protected abstract T convert(S source);

    protected T getDefault() {
        return defaultValue;
    }

    T getValue() {
        return value;
    }

    // sets the value for a node the walk enters and returns the value to restore when it leaves
    T enter(Object node) {
        T previous = value;
        // Nodes of other types leave the value untouched, so the enclosing node's value carries
        // down.
        if (sourceType.isInstance(node)) {
            value = convert(sourceType.cast(node));
        }
        return previous;
    }

    void leave(Object previous) {
        // The unchecked cast holds because enter only ever returns values that were held in this
        // field.
        value = (T) previous;
    }
}
