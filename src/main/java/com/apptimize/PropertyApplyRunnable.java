/*
 * Defers writing one value to one binding on a view; it neither records the previous value in the
 * tracker's overrides nor sets the updating flag.
 */
package com.apptimize;

import android.view.View;

class PropertyApplyRunnable extends BaseRunnable {
    final ViewTracker viewTracker;
    final BindingKey property;
    final View view;
    final Object value;

    PropertyApplyRunnable(final ViewTracker viewTracker, final BindingKey property, final View view,
                          final Object value) {
        this.viewTracker = viewTracker;
        this.property = property;
        this.view = view;
        this.value = value;
    }

    @Override
    public void run() {
        property.write(view, value);
    }
}
