package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

class CollectorVisitor extends DefaultEventVisitor {
    CollectorVisitor(Map<Long,ExperimentState> originalMap, Map<Long,ExperimentState> target, Set<Long> resultSet, Map<String,NamedJsonAttribute> configs, Map<String,Long> counts, List<ExperimentRecord> metrics, ApptimizeSettings settings) {
    }
    void setIdentityVisitor(IdentityXrMapper mapper) {}
    void setFeatureFlags(FeatureFlags flags) {}
}
