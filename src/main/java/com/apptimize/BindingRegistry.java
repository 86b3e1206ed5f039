package com.apptimize;

import android.view.View;
import org.json.JSONArray;
import org.json.JSONException;

class BindingRegistry {
    void register(BindingKey<?,?,?> key) {}
    BindingRegistry.Observable registerObservable(BindingKey<?,?,?> key) { return null; }
    BindingKey resolve(View view, String propertyKey) { return null; }
    BindingKey findBinding(View view, String propertyKey) { return null; }
    JSONArray describeProperties(View view) throws JSONException { return null; }
    static interface Observable {
        void observeMethod(BindingRegistry registry, String methodName, Class<?> parameterType) ;
    }
}
