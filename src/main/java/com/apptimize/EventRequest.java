package com.apptimize;


public class EventRequest {
    EventRequest(ConditionBuilder<?> builder) {
    }
}
