/*
 * Records the current value of one binding on a view into the tracker's overrides map, replacing
 * any value already stored for that binding.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

class PropertyValueRunnable extends BaseRunnable {
    private static final String[] messages;
    final ViewTracker viewTracker;
    final BindingKey property;
    final View view;

    static {
        // the texts are stored XOR-encoded and decoded on class load
        String[] encoded = {"", ""};
        int[] key = {34, 53, 61, 52, 45};
        messages = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] ^= key[i % 5];
            }
            messages[n] = new String(chars).intern();
        }
    }

    PropertyValueRunnable(final ViewTracker viewTracker, final BindingKey property, final View view) {
        this.viewTracker = viewTracker;
        this.property = property;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // Unlike the apply pass, put overwrites an existing entry; if the read throws, the map
            // is left unchanged and the failure is logged.
            viewTracker.overrides.put(property, property.read(view));
        }
        catch(JSONException e) {
            // JSON and image read failures are logged with different prefixes plus the binding's
            // name; other exceptions propagate to the caller.
            Logger.error(ViewTracker.tag, messages[0] + property.getName(), e);
        }
        catch(ImageException e) {
            Logger.error(ViewTracker.tag, messages[1] + property.getName(), e);
        }
    }
}
