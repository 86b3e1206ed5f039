package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The experiment controller's state, kept by its {@link LocalStore} as JSON. */
class JsonObjectSetting extends Setting<JSONObject> {
    private static final String KEY = "";
    final ExperimentController controller;
    final ApptimizeSettings settings;

    JsonObjectSetting(ExperimentController controller, ApptimizeSettings settings) {
        this.controller = controller;
        this.settings = settings;
    }

    @Override
    public String getKey() { return KEY; }

    @Override
    public JSONObject get() throws JSONException { return controller.getState().toJson(); }

    @Override
    public void set(JSONObject value) {
        if (value == null) {
            return;
        }
        try {
            Scope2 state = Scope2.fromJson(value, settings);
            synchronized (controller) {
                controller.state = state;
            }
        } catch (JSONException e) {
            Logger.error(ExperimentController.TAG, KEY, e);
            settings.getErrorReporter().report(EventType2.JSON_ERROR, e);
        }
    }
}
