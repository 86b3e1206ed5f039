package com.apptimize;

import android.view.View;

import java.util.Map;

/**
 * The live view being matched, with its bindings and the original values of the properties overridden on it.
 */
class ViewPropertyContext implements MatchContext {
    final BindingRegistry registry;
    final View view;
    /**
     * The map is kept by reference, so later changes the caller makes to it show here too.
     */
    final Map<BindingKey<?, ?, ?>, Object> overrides;

    ViewPropertyContext(BindingRegistry registry, View view, Map<BindingKey<?, ?, ?>, Object> overrides) {
        this.registry = registry;
        this.view = view;
        this.overrides = overrides;
    }
}
