package com.apptimize;

import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.json.JSONObject;

/**
 * An event of an experiment's metadata that sets device state (Config.applyTo); kept as the metadata wrote it.
 */
public class DeviceEvent implements NodeFilter {
    private final JSONObject json;

    private DeviceEvent(JSONObject json) {
        this.json = json;
    }

    public static DeviceEvent fromJson(JSONObject json, ApptimizeSettings settings) {
        return new DeviceEvent(json);
    }

    @SneakyThrows
    public JSONObject toJson() {
        // Reparses the text, so the caller gets a copy that cannot change the held JSON;
        // JSONException is rethrown unchecked.
        return new JSONObject(json.toString());
    }

    @Override
    public boolean matches(ConfigValueVisitor visitor) {
        return visitor.accept(this);
    }

    @Override
    public List<NodeFilter> getChildren() {
        // A leaf: a walk stops here.
        return Collections.emptyList();
    }
}
