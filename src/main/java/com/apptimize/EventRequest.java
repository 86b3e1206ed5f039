package com.apptimize;

/**
 * What ConditionBuilder builds: the request, with the record it was built from.
 */
public class EventRequest {
    final ConditionBuilder<?> record;

    EventRequest(ConditionBuilder<?> builder) {
        // Holds the builder itself, not a copy of its state.
        this.record = builder;
    }
}
