package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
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

    public JSONObject toJson() {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new DecodeException(e.getMessage());
        }
    }

    @Override
    public boolean matches(ConfigValueVisitor visitor) {
        return visitor.accept(this);
    }

    @Override
    public List<NodeFilter> getChildren() {
        return Collections.emptyList();
    }
}
