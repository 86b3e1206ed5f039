/*
 * Walks an experiment node tree for one bucket and one experiment/variant key pair and collects
 * the ExperimentInfo entries that apply. An ExperimentConfig computes a variant id and pushes it
 * on a stack while its children are processed. An Experiment2 below it uses the innermost id to
 * choose variant nodes, then adds its common nodes. An ExperimentInfo is kept per key when all its
 * conditions pass. Children are processed through a ChainVisitor that wraps this resolver, and
 * findValue afterwards reads a named attribute from the cached entries.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

class VariantResolver extends NodeVisitor {
    private final Bucket bucket;
    private final String experimentKey;
    private final String variantKey;
    /**
     * Variant ids of the ExperimentConfig nodes currently being processed, innermost on top; the
     * stack is empty outside any config.
     */
    private Stack<Integer> groupStack = new Stack<>();
    /**
     * Accepted ExperimentInfo for each getKey value, kept under the replacement rules in
     * cacheResult.
     */
    private Map<String, ExperimentInfo> resultsByKey = new HashMap<>();
    private static final String[] strings;

    // Decodes the XOR-masked string table.
    static {
        String[] result = new String[2];
        String[] target = result;
        int slot = 0;
        String encoded = "";
        int stage = -1;
        decode: while (true) {
            int currentStage = stage;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] current = buffer;
                    int position = index;
                    while (true) {
                        char ch = current[position];
                        int key;
                        switch (index % 5) {
                            case 0:
                                key = 105;
                                break;
                            case 1:
                                key = 21;
                                break;
                            case 2:
                                key = 122;
                                break;
                            case 3:
                                key = 57;
                                break;
                            default:
                                key = 3;
                                break;
                        }
                        current[position] = (char) (ch ^ key);
                        index++;
                        if (limit != 0) {
                            break;
                        }
                        current = buffer;
                        position = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= index) {
                    String decoded = new String(buffer).intern();
                    switch (currentStage) {
                        case 0:
                            target[slot] = decoded;
                            strings = result;
                            break decode;
                        default:
                            target[slot] = decoded;
                            target = result;
                            slot = 1;
                            encoded = "";
                            stage = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    public VariantResolver(Bucket bucket, String experimentKey, String variantKey) {
        this.bucket = bucket;
        this.experimentKey = experimentKey;
        this.variantKey = variantKey;
    }

    /**
     * The return value says whether the node type was handled. Experiment and ExperimentConfig
     * give true, even when the config yields no variant id. Experiment2 gives true only inside a
     * config. ExperimentInfo and any other type give false.
     */
    @Override
    public boolean visit(NodeFilter nodeFilter) {
        if (nodeFilter instanceof Experiment) {
            applyActions(nodeFilter.getChildren());
            return true;
        }
        if (nodeFilter instanceof ExperimentConfig) {
            ExperimentConfig experimentConfig = (ExperimentConfig) nodeFilter;
            Integer variantId = experimentConfig.computeVariantId(experimentKey, variantKey);
            if (variantId == null) {
                return true;
            }
            // Push and pop bracket the children, so a nested config sees its own id and the outer
            // id is back on top afterwards.
            groupStack.push(variantId);
            applyActions(experimentConfig.getChildren());
            groupStack.pop();
            return true;
        }
        if (nodeFilter instanceof Experiment2) {
            // An Experiment2 outside any ExperimentConfig has no variant id to match, so it is
            // skipped.
            if (groupStack.empty()) {
                return false;
            }
            Integer variantId = groupStack.peek();
            addMatchingActions((Experiment2) nodeFilter, variantId);
            return true;
        }
        if (nodeFilter instanceof ExperimentInfo) {
            cacheResult((ExperimentInfo) nodeFilter);
        }
        return false;
    }

    /**
     * Returns null when nothing is cached or no NamedJsonAttribute has the formatted name. Only
     * one cached entry is searched: the first from the map's iterator, so with several keys cached
     * the choice depends on HashMap order. The cast to T is unchecked, so a type mismatch shows up
     * as a ClassCastException where the caller uses the value.
     */
    public <T> T findValue(String name, String namespace) {
        if (resultsByKey.size() == 0) {
            return null;
        }
        ExperimentInfo value = resultsByKey.entrySet().iterator().next().getValue();
        String attributeName = String.format(strings[0], namespace, name);
        NamedJsonAttribute match = null;
        for (Flags attribute : value.getAttributes()) {
            if (!(attribute instanceof NamedJsonAttribute)) {
                continue;
            }
            NamedJsonAttribute namedAttribute = (NamedJsonAttribute) attribute;
            if (namedAttribute.getName().equals(attributeName)) {
                match = namedAttribute;
                break;
            }
        }
        return match == null ? null : (T) match.getValue();
    }

    /**
     * A range matches when start <= variantId < end. The first match adds the variant nodes once
     * and stops the scan. For example, with ranges [0,50) and [50,100) and variantId 72, the first
     * range fails and the second adds the variant nodes. Common nodes are always appended after
     * any variant nodes, so they are applied last. With a nonzero Apptimize.controlFlag only the
     * first range is checked, and only against its start.
     */
    private void addMatchingActions(Experiment2 experiment2, Integer variantId) {
        int flag = Apptimize.controlFlag;
        List<BucketRange> ranges = experiment2.getActionList().getRules();
        List<NodeFilter> actions = new ArrayList<>();
        int index = 0;
        while (index < ranges.size()) {
            BucketRange range = ranges.get(index);
            if (range.getStart() <= variantId.intValue() && (range.getEnd() > variantId.intValue() || flag != 0)) {
                actions.addAll(experiment2.getVariantNodes());
                if (flag == 0) {
                    break;
                }
            }
            index++;
            if (flag != 0) {
                break;
            }
        }
        actions.addAll(experiment2.getCommonNodes());
        if (!actions.isEmpty()) {
            applyActions(actions);
        }
    }

    /**
     * An entry with no attributes is ignored. An entry with no conditions passes. Otherwise every
     * condition must evaluate to TRUE against the bucket, and a null result counts as a failure.
     * With a zero flag the scan stops at the first failure.
     */
    private void cacheResult(ExperimentInfo experimentInfo) {
        int flag = Apptimize.controlFlag;
        if (AppUtils.isNullOrEmpty(experimentInfo.getAttributes())) {
            return;
        }
        boolean allMatch = true;
        List<RuleCondition> conditions = experimentInfo.getConditions();
        if (!AppUtils.isNullOrEmpty(conditions)) {
            Iterator<RuleCondition> iterator = conditions.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                Boolean result = iterator.next().evaluate(bucket);
                if (result == null || !result) {
                    allMatch = false;
                    if (flag == 0) {
                        break;
                    }
                }
            } while (flag == 0);
        }
        if (allMatch) {
            // A new key is always stored, and any passing entry replaces an existing entry that
            // has no conditions. The two cases below cover an existing entry that has conditions.
            boolean replace = true;
            checkExisting: {
                if (resultsByKey.containsKey(experimentInfo.getKey())) {
                    ExperimentInfo existing = resultsByKey.get(experimentInfo.getKey());
                    // Both entries carry conditions: the later one wins.
                    if (!AppUtils.isNullOrEmpty(existing.getConditions()) && !AppUtils.isNullOrEmpty(conditions)) {
                        Logger.info(LogTag.TAG, String.format(strings[1], existing.getId(), experimentInfo.getId()));
                        if (flag == 0) {
                            break checkExisting;
                        }
                    }
                    // An unconditional entry never replaces a conditional one.
                    if (AppUtils.isNullOrEmpty(conditions) && !AppUtils.isNullOrEmpty(existing.getConditions())) {
                        replace = false;
                    }
                }
            }
            if (replace) {
                resultsByKey.put(experimentInfo.getKey(), experimentInfo);
            }
        }
    }

    /**
     * Every node is matched against one shared ChainVisitor that wraps this resolver, so nested
     * nodes reach visit again through the chain. With a nonzero flag only the first node is
     * processed.
     */
    private void applyActions(List<NodeFilter> nodes) {
        int flag = Apptimize.controlFlag;
        ChainVisitor chainVisitor = new ChainVisitor(this);
        for (NodeFilter node : nodes) {
            node.matches(chainVisitor);
            if (flag != 0) {
                break;
            }
        }
    }
}
