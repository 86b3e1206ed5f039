package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A value a variant sets, with the user and device rules it is set under. Subclasses write their own fields
 * (writeJson); fromJson reads a NamedJsonAttribute back whose type follows the JSON type of its value.
 */
public abstract class Flags implements NodeFilter {
    static int controlFlag;

    private final Environment environment;
    private final DeviceTargeting deviceTargeting;

    protected Flags(Environment environment, DeviceTargeting deviceTargeting) {
        this.environment = environment;
        this.deviceTargeting = deviceTargeting;
    }

    public static Flags fromJson(JSONObject json, ApptimizeSettings settings) {
        Environment environment = Environment.fromJson(json, settings);
        DeviceTargeting deviceTargeting = DeviceTargeting.fromJson(json, settings);
        String name = json.optString("", null);
        boolean flagged = json.optBoolean("");
        Object value = json.opt("");
        if (value instanceof Boolean) {
            return new BooleanValueEvent(name, (Boolean) value, flagged, environment, deviceTargeting);
        }
        if (value instanceof Integer) {
            return new IntValueEvent(name, (Integer) value, flagged, environment, deviceTargeting);
        }
        if (value instanceof Number) {
            return new DoubleValueEvent(name, ((Number) value).doubleValue(), flagged, environment, deviceTargeting);
        }
        if (value instanceof String) {
            return new StringValueEvent(name, (String) value, flagged, environment, deviceTargeting);
        }
        if (value instanceof JSONObject) {
            return new ExperimentValueEvent(ExperimentRecord.fromJson((JSONObject) value), environment, deviceTargeting);
        }
        throw new DecodeException(name);
    }

    // the values of a node as its JSON array holds them
    @SneakyThrows
    static List<Flags> listFromJson(JSONArray array, ApptimizeSettings settings) {
        List<Flags> flags = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                flags.add(fromJson(array.getJSONObject(i), settings));
            }
        }
        return flags;
    }

    static JSONArray listToJson(List<Flags> flags) {
        JSONArray array = new JSONArray();
        for (Flags flag : flags) {
            array.put(flag.toJson());
        }
        return array;
    }

    protected Object getFormat() {
        return "";
    }

    protected String format(Object format, Object arg, String name) {
        return name + format + (arg == null ? "" : arg);
    }

    protected abstract void writeJson(JSONObject container) ;

    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        environment.writeTo(json);
        deviceTargeting.writeTo(json);
        writeJson(json);
        return json;
    }

    public abstract String getName();

    // a value that is an experiment record hands it on
    void addTo(List<ExperimentRecord> handlers) {}

    @Override
    public boolean matches(ConfigValueVisitor visitor) {
        return visitor.accept(this);
    }

    @Override
    public List<NodeFilter> getChildren() {
        return Collections.emptyList();
    }
}
