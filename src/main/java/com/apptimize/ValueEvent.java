package com.apptimize;

import lombok.SneakyThrows;
import org.json.JSONObject;

/** A named value a variant sets: the typed values of feature variables. */
public abstract class ValueEvent extends NamedJsonAttribute {
    ValueEvent(String name, boolean flag, Environment environment, DeviceTargeting deviceTargeting) {
        super(name, flag, environment, deviceTargeting);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    @SneakyThrows
    protected void writeJson(JSONObject container) {
        super.writeJson(container);
        // Written after the base fields, so this key wins on a clash; a null value drops the key.
        container.put("", getValue());
    }
}
