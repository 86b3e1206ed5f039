package com.apptimize;


class ContextState implements ApptimizeSettings.Reporter {
    public void report(Enum<?> type, Throwable error) {}
    public void report(Enum<?> type) {}
}
