/*
 * A Dispatcher that stores nothing: it reports a count of zero, accepts every timestamp, and
 * ignores start, stop, pause and dropped events. Recording an event only asks the ServiceManager
 * to update the state of the service found for that event type. Flush just notifies the listener,
 * if one is set.
 */
package com.apptimize;

class NoOpSink implements Dispatcher {

    private ServiceManager source;
    private SinkListener listener = null;

    public NoOpSink(ServiceManager source) {
        this.source = source;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void reset() {
    }

    @Override
    public void recordEvent(final String type, final String uuid, final ValueSupplier<Long> timestamp, final Object[] events) {
        source.findService(type).getState().update();
    }

    @Override
    public void dropEvent(final String type, final String uuid, final ValueSupplier<Long> timestamp, final Object[] events) {

    }

    @Override
    public void setListener(final SinkListener listener) {
        this.listener = listener;
    }

    @Override
    public void flush() {
        // With no listener set, flush does nothing at all.
        if (listener != null)
            listener.onFlush();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void pause() {

    }

    @Override
    public boolean isAvailable(long eventTimestampMillis) {
        return true;
    }
}
