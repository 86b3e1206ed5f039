package com.apptimize;


class VisitorImpl extends Visitor {
    VisitorImpl(CollectorState state) {
        super(null);
    }
}
