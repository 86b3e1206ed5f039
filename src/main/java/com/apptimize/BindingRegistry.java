package com.apptimize;

import android.view.View;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The properties that changes may set, per view class.
 */
class BindingRegistry {
    private static final String[] keys = {"", "", ""};
    /**
     * Copy-on-write, so lookups can iterate while bindings are being registered.
     */
    private final List<BindingKey<?, ?, ?>> bindings = new CopyOnWriteArrayList<>();
    // methods whose calls change a binding's value, by method name
    final Map<String, BindingKey<?, ?, ?>> observed = new ConcurrentHashMap<>();

    void register(BindingKey<?, ?, ?> key) {
        bindings.add(key);
    }

    BindingRegistry.Observable registerObservable(final BindingKey<?, ?, ?> key) {
        register(key);
        // The returned observer records the method name against this key in whichever registry it
        // is handed; a later key for the same name replaces it.
        return (registry, methodName, parameterType) -> registry.observed.put(methodName, key);
    }

    /** The binding of the view's class with the given name, or null. */
    BindingKey findBinding(View view, String propertyKey) {
        // The first match in registration order wins when several bindings share a name.
        for (BindingKey<?, ?, ?> key : bindings) {
            if (key.getName().equals(propertyKey) && key.appliesTo(view)) {
                return key;
            }
        }
        return null;
    }

    /** Each binding of the view's class with its current value. */
    JSONArray describeProperties(View view) throws JSONException {
        JSONArray array = new JSONArray();
        for (BindingKey<?, ?, ?> key : bindings) {
            if (key.appliesTo(view)) {
                JSONObject property = new JSONObject();
                property.put(keys[2], key.getScope());
                // A failed read throws, which aborts the whole description.
                property.put(keys[1], key.read(view));
                property.put(keys[0], key.getName());
                array.put(property);
            }
        }
        return array;
    }

    static interface Observable {
        void observeMethod(BindingRegistry registry, String methodName, Class<?> parameterType);
    }
}
