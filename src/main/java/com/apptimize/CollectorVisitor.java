package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects what the enrolled variants bring: their ids, their state (kept from the previous scope when
 * there is one), their flag and variable values and their changes.
 */
class CollectorVisitor extends DefaultEventVisitor {
    private final Map<Long, VariantInstance> originalMap;
    private final Map<Long, VariantInstance> target;
    private final Set<Long> resultSet;
    private final Map<String, NamedJsonAttribute> configs;
    private final Map<String, Long> counts;
    private final List<ExperimentRecord> metrics;
    private IdentityXrMapper mapper;
    private FeatureFlags flags;

    CollectorVisitor(Map<Long, VariantInstance> originalMap, Map<Long, VariantInstance> target, Set<Long> resultSet, Map<String,NamedJsonAttribute> configs, Map<String,Long> counts, List<ExperimentRecord> metrics, ApptimizeSettings settings) {
        this.originalMap = originalMap;
        this.target = target;
        this.resultSet = resultSet;
        this.configs = configs;
        this.counts = counts;
        this.metrics = metrics;
    }

    void setIdentityVisitor(IdentityXrMapper mapper) {
        this.mapper = mapper;
    }

    void setFeatureFlags(FeatureFlags flags) {
        this.flags = flags;
    }

    @Override
    public boolean accept(ExperimentInfo node) {
        if (!flags.isEnabled()) {
            return false;
        }
        ExperimentInfo info = mapper.getValue();
        Long variantId = info.getVariantId();
        VariantInstance instance = originalMap.get(variantId);
        if (instance == null) {
            instance = new VariantInstance(variantId,
                    new VariantInstance.ExperimentRef(String.valueOf(info.getExperimentId()), info.getExperimentName()),
                    Clocks.now());
        }
        resultSet.add(variantId);
        target.put(variantId, instance);
        counts.put(info.getKey(), instance.enrolledAt);
        return true;
    }

    @Override
    public boolean accept(Flags node) {
        if (flags.isEnabled()) {
            collect(node, configs, metrics);
        }
        return true;
    }

    // a value goes to the configs by its name, an experiment record to the metrics
    static void collect(Flags node, Map<String, NamedJsonAttribute> configs, List<ExperimentRecord> metrics) {
        if (node instanceof ExperimentValueEvent) {
            node.addTo(metrics);
        } else if (node instanceof NamedJsonAttribute) {
            configs.put(node.getName(), (NamedJsonAttribute) node);
        }
    }
}
