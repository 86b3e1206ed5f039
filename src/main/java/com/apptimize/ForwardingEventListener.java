/*
 * Passes the snapshot of each experiment that raises a STARTED event to a delegate, then lets the
 * event session continue.
 */
package com.apptimize;

public class ForwardingEventListener implements EventListener {

    EventHandler delegate;

    public ForwardingEventListener(EventHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onEvent(EventType eventType,
                         ContextSource source,
                         Bucket bucket,
                         EventSession session) {
        if (eventType == EventType.STARTED && source instanceof Experiment) {
            // hand the experiment's snapshot to the delegate
            delegate.report(((Experiment)source).getSnapshot());
        }
        // This runs for every event type and source, so forwarding a snapshot does not hold up the
        // session.
        session.proceed();
    }
}
