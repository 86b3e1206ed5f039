/*
 * Records enrollments during a walk of the experiment configuration: each accepted ExperimentInfo
 * adds to the variant id set, the target map of variant instances and the enrollment times by key,
 * while Flags nodes go through collect. Both setters must be called before the walk. The info that
 * is read is the identity mapper's current value, not the node passed in.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects what the enrolled variants bring: their ids, their state (kept from the previous scope when
 * there is one), their flag and variable values and their changes.
 */
class CollectorVisitor extends DefaultEventVisitor {
    private final Map<Long, VariantInstance> previousInstances;
    private final Map<Long, VariantInstance> target;
    private final Set<Long> variantIds;
    private final Map<String, NamedJsonAttribute> configs;
    private final Map<String, Long> enrollmentTimes;
    private final List<ExperimentRecord> metrics;
    private IdentityExperimentInfoMapper mapper;
    private FeatureFlags flags;

    CollectorVisitor(Map<Long, VariantInstance> previousInstances, Map<Long, VariantInstance> target, Set<Long> variantIds, Map<String,NamedJsonAttribute> configs, Map<String,Long> enrollmentTimes, List<ExperimentRecord> metrics, ApptimizeSettings settings) {
        this.previousInstances = previousInstances;
        this.target = target;
        this.variantIds = variantIds;
        this.configs = configs;
        this.enrollmentTimes = enrollmentTimes;
        this.metrics = metrics;
    }

    void setIdentityVisitor(IdentityExperimentInfoMapper mapper) {
        this.mapper = mapper;
    }

    void setFeatureFlags(FeatureFlags flags) {
        this.flags = flags;
    }

    @Override
    public boolean accept(ExperimentInfo node) {
        // With feature flags off, the node is rejected and nothing is recorded for it.
        if (!flags.isEnabled()) {
            return false;
        }
        ExperimentInfo info = mapper.getValue();
        Long variantId = info.getVariantId();
        // Reusing the previous instance keeps the first enrollment time: variant 42 enrolled at
        // 1000 still reports 1000, while a variant not seen before gets the current time.
        VariantInstance instance = previousInstances.get(variantId);
        if (instance == null) {
            instance = new VariantInstance(variantId,
                    new VariantInstance.ExperimentRef(String.valueOf(info.getExperimentId()), info.getExperimentName()),
                    Clocks.now());
        }
        variantIds.add(variantId);
        target.put(variantId, instance);
        enrollmentTimes.put(info.getKey(), instance.enrolledAt);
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
        // The ExperimentValueEvent test comes first, so a node that is both kinds goes only to the
        // metrics; a repeated name in configs keeps the last node.
        if (node instanceof ExperimentValueEvent) {
            node.addTo(metrics);
        } else if (node instanceof NamedJsonAttribute) {
            configs.put(node.getName(), (NamedJsonAttribute) node);
        }
    }
}
