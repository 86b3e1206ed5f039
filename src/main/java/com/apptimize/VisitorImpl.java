package com.apptimize;

/**
 * The walk that collects the keys of the variants a snapshot holds.
 */
class VisitorImpl extends DelegatingVisitor {
    VisitorImpl(CollectorState state) {
        super(state);
    }
}
