package com.apptimize;

import java.util.List;

public abstract class EventSink implements Dispatcher {
    public void insert(List<StoredEvent> events) {}
}
