package com.apptimize;

import android.view.View;
import java.lang.reflect.Method;
import org.json.JSONException;

class BindingKey<V, T, S> {
    static <V, T, S> BindingKey<V,T,S> create(String name, Scope scope, Mapper<?,?> codec, Method[] methods) { return null; }
    Object read(View view) throws JSONException, ImageException { return null; }
    void write(View view, Object value) {}
    String getName() { return null; }
}
