package com.apptimize;

import lombok.SneakyThrows;
import org.json.JSONObject;

/** A value that is an experiment record (a change of views); it has no name. */
public class ExperimentValueEvent extends ValueEvent {
    private final ExperimentRecord record;

    public ExperimentValueEvent(ExperimentRecord record, Environment environment, EventOrigin origin) {
        this(record, environment, origin.deviceTargeting());
    }

    ExperimentValueEvent(ExperimentRecord record, Environment environment, DeviceTargeting deviceTargeting) {
        super(null, false, environment, deviceTargeting);
        this.record = record;
    }

    @Override
    public ExperimentRecord getValue() {
        return record;
    }

    @Override
    @SneakyThrows
    protected void writeJson(JSONObject container) {
        container.put("", record.toJson());
    }

    @Override
    void addTo(java.util.List<ExperimentRecord> handlers) {
        handlers.add(record);
    }
}
