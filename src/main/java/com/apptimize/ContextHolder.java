/*
 * A three-valued converter over configuration nodes. convert starts from the value already held
 * for the enclosing nodes and narrows it with the node's own rules for the bucket it was built
 * with. isDisabled and isSuspended read back the false and unknown states.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the targeting rules of the node being walked (and of the nodes around it) hold for a bucket:
 * true, false, or null when they can't tell.
 */
class ContextHolder extends Converter<ConfigNode, Boolean> {
    private final Bucket bucket;

    ContextHolder(Bucket bucket) {
        super(ConfigNode.class, true);
        this.bucket = bucket;
    }

    @Override
    protected Boolean convert(ConfigNode node) {
        Boolean result = getValue();
        if (Boolean.FALSE.equals(result)) {
            return false;
        }
        // Any false rule gives false at once, while an unknown one turns the result null and later
        // rules still run. With a held true, rules answering true, null, true give null, and null,
        // false gives false.
        for (RuleCondition condition : conditionsOf(node)) {
            Boolean holds = condition.evaluate(bucket);
            if (holds == null) {
                result = null;
            } else if (!holds) {
                return false;
            }
        }
        return result;
    }

    private static List<RuleCondition> conditionsOf(ConfigNode node) {
        List<RuleCondition> conditions = new ArrayList<>();
        if (node instanceof ExperimentInfo) {
            addAll(conditions, ((ExperimentInfo) node).getConditions());
        } else if (!(node instanceof ContextSource)) {
            addAll(conditions, node.getTargeting());
            addAll(conditions, node.getExclusions());
        }
        return conditions;
    }

    private static void addAll(List<RuleCondition> into, List<RuleCondition> conditions) {
        if (conditions != null) {
            into.addAll(conditions);
        }
    }

    boolean isDisabled() {
        return Boolean.FALSE.equals(getValue());
    }

    boolean isSuspended() {
        return getValue() == null;
    }
}
