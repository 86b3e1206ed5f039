package com.apptimize;

import java.util.Set;

class CollectorState extends DefaultEventVisitor {
    void setControlsVisitor(SetFilter filter) {}
    void setContextVisitor(ContextHolder holder) {}
    Set<String> getTags() { return null; }
}
