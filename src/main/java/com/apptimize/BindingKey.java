package com.apptimize;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A property of a view class that changes may set: its name, its kind, the codec between the stored
 * form and the view's form, and its accessors (the one without parameters reads, the others write).
 */
class BindingKey<V, T, S> {
    private final String name;
    private final Scope scope;
    private final Mapper<Object, Object> codec;
    private final Method getter;
    private final Method[] setters;

    private BindingKey(String name, Scope scope, Mapper<Object, Object> codec, Method getter, Method[] setters) {
        this.name = name;
        this.scope = scope;
        this.codec = codec;
        this.getter = getter;
        this.setters = setters;
    }

    @SuppressWarnings("unchecked")
    static <V, T, S> BindingKey<V, T, S> create(String name, Scope scope, Mapper<?, ?> codec, Method[] methods) {
        Method getter = null;
        java.util.List<Method> setters = new java.util.ArrayList<>();
        for (Method method : methods) {
            // A method with no parameters is the getter; if several are given, the last one wins.
            if (method.getParameterTypes().length == 0) {
                getter = method;
            } else {
                // Every other method is a setter, whatever its parameter count.
                setters.add(method);
            }
        }
        return new BindingKey<>(name, scope, (Mapper<Object, Object>) codec, getter, setters.toArray(new Method[0]));
    }

    /** Whether this binding belongs to the view's class. */
    boolean appliesTo(View view) {
        // False when no getter was given, so such a binding never matches any view.
        return getter != null && getter.getDeclaringClass().isInstance(view);
    }

    /** Reads the view's current value in the stored form. */
    Object read(View view) throws org.json.JSONException, ImageException {
        try {
            return codec.convertBack(getter.invoke(view));
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failures surface as JSONException carrying only the cause's text.
            throw new org.json.JSONException(e.toString());
        }
    }

    /** Writes a value in the stored form to the view. */
    void write(View view, Object value) {
        Object converted = codec.convert(value);
        // The value is converted once and passed to every setter; a failing setter is logged and
        // the remaining setters still run.
        for (Method setter : setters) {
            try {
                setter.invoke(view, converted);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Logger.error(ViewTracker.tag, name, e);
            }
        }
    }

    String getName() {
        return name;
    }

    Scope getScope() {
        return scope;
    }
}
