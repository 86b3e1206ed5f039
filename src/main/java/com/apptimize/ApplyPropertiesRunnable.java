/*
 * Applies the tracker's action results to one view in two passes over the same list. The first
 * pass gathers the bindings found for the view and each result's key, then reverts those
 * overrides. The second pass reads each binding's current value, keeps it in the overrides map,
 * and writes the result's value when it differs. A layout is requested only if some value was
 * written and the overrides map is not empty.
 */
package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

class ApplyPropertiesRunnable extends BaseRunnable {
    private static final String[] messages;
    final ViewTracker viewTracker;
    final View view;

    static {
        // the texts are stored XOR-encoded and decoded on class load
        String[] encoded = {"", "", ""};
        int[] key = {121, 99, 64, 13, 72};
        messages = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] ^= key[i % 5];
            }
            messages[n] = new String(chars).intern();
        }
    }

    ApplyPropertiesRunnable(final ViewTracker viewTracker, final View view) {
        this.viewTracker = viewTracker;
        this.view = view;
    }

    @Override
    public void run() {
        // When ViewTrackerManager.enabled is true, both loops below stop after their first action
        // result, so only that result is reverted and applied.
        boolean last = ViewTrackerManager.enabled;

        // extract the styles we need to remove
        Set<BindingKey> toRemove = new HashSet<BindingKey>();

        for (ActionResult property : viewTracker.state.getActionResults()) {
            final BindingKey binding = viewTracker.bindingRegistry.findBinding(this.view, property.getKey());

            if(binding != null) {
                toRemove.add(binding);
            }

            if (last) {
                break;
            }
        }

        // revert the styles we're no longer going to override
        viewTracker.revertOverrides(toRemove);
        boolean needLayout = false;

        for (ActionResult property : viewTracker.state.getActionResults()) {
            BindingKey binding = viewTracker.bindingRegistry.findBinding(this.view, property.getKey());

            // no binding in this version
            if(binding == null) {
                // A result whose key has no binding for this view is logged and skipped, and
                // nothing is written for it.
                Logger.warning(ViewTracker.tag, String.format(messages[0], this.view.toString(),
                        property.getKey()));
            }
            else {
                // set the style (record previous to override dictionary)
                boolean oldUpdating = viewTracker.updating;
                // Held true across the read and write, then reset in finally to the saved value
                // even when the read or write throws.
                viewTracker.updating = true;

                try {
                    // get the current value
                    Object current = binding.read(this.view);

                    // record the previous value
                    if(!viewTracker.overrides.containsKey(binding)) {
                        // Only the first value recorded per binding is kept; a later run leaves an
                        // existing entry in place.
                        viewTracker.overrides.put(binding, current);
                    }

                    // write the new value if different
                    if(!ConditionUtil.areEqual(current, property.getValue())) {
                        // Equality is decided by ConditionUtil.areEqual; an equal value causes no
                        // write and does not by itself trigger a layout.
                        binding.write(this.view, property.getValue());
                        needLayout = true;
                    }
                }
                catch(JSONException e) {
                    // A read or write failure is logged with the binding's name and skips only
                    // this result; the loop continues.
                    Logger.error(ViewTracker.tag, messages[2] + binding.getName(), e);
                }
                catch(ImageException e) {
                    Logger.error(ViewTracker.tag, messages[1] + binding.getName(), e);
                }
                finally {
                    viewTracker.updating = oldUpdating;
                }
            }

            if (last) {
                break;
            }
        }

        if(needLayout && !this.viewTracker.overrides.isEmpty()) {
            this.view.requestLayout();
        }
    }
}
