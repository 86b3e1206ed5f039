package com.apptimize;

import java.util.List;
import java.util.Map;

class CollectorSetup extends DefaultEventVisitor {
    CollectorSetup(Map<String,NamedJsonAttribute> configs, Map<String,Long> counts, List<ExperimentRecord> metrics, ApptimizeSettings settings) {
    }
    void setIdentityVisitor(IdentityGqMapper mapper) {}
    void setStateVisitor(ContextHolder holder) {}
}
