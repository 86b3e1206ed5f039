/*
 * Parses one bucket allocation from JSON into an action list, variant and common child nodes and a
 * parameter map, and writes it back the same way. As a node of the experiment tree it hands itself
 * to the visitor and exposes both node lists as its children, variant nodes first. As an
 * EntryFilter it offers the action list's rules as the ranges of buckets that get the variant
 * nodes.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A bucket allocation of an ExperimentConfig: buckets in one of its ranges (getActionList) get the variant nodes;
 * every bucket gets the common nodes. It also carries the SDK parameters it sets.
 */
public class Experiment2 implements NodeFilter, EntryFilter {
    private final ActionList actionList;
    private final List<NodeFilter> variantNodes;
    private final List<NodeFilter> commonNodes;
    private final Map<String, Object> parameters;

    private Experiment2(ActionList actionList, List<NodeFilter> variantNodes, List<NodeFilter> commonNodes,
                        Map<String, Object> parameters) {
        this.actionList = actionList;
        this.variantNodes = Collections.unmodifiableList(variantNodes);
        this.commonNodes = Collections.unmodifiableList(commonNodes);
        this.parameters = parameters;
    }

    @SneakyThrows
    public static Experiment2 fromJson(JSONObject json, ApptimizeSettings settings) {
        // The action list array is required, and getJSONArray throws when it is absent, while the
        // node lists and the parameters may be missing.
        ActionList actionList = ActionList.fromJson(json.getJSONArray(""));
        List<NodeFilter> variantNodes = parseNodes(json.optJSONArray(""), settings);
        List<NodeFilter> commonNodes = parseNodes(json.optJSONArray(""), settings);
        Map<String, Object> parameters = new HashMap<>();
        JSONObject parametersJson = json.optJSONObject("");
        if (parametersJson != null) {
            for (Iterator<String> keys = parametersJson.keys(); keys.hasNext(); ) {
                String name = keys.next();
                // Values are kept as org.json returns them, so nested values stay JSONObject or
                // JSONArray.
                parameters.put(name, parametersJson.get(name));
            }
        }
        return new Experiment2(actionList, variantNodes, commonNodes, parameters);
    }

    @SneakyThrows
    private static List<NodeFilter> parseNodes(JSONArray array, ApptimizeSettings settings) {
        List<NodeFilter> nodes = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Every element is parsed as an ExperimentInfo and must be a JSON object.
                nodes.add(ExperimentInfo.fromJson(array.getJSONObject(i), settings));
            }
        }
        return nodes;
    }

    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("", actionList.toJson());
        json.put("", nodesToJson(variantNodes));
        json.put("", nodesToJson(commonNodes));
        json.put("", new JSONObject(parameters));
        return json;
    }

    private static JSONArray nodesToJson(List<NodeFilter> nodes) {
        JSONArray array = new JSONArray();
        for (NodeFilter node : nodes) {
            // Each node must be a ConfigNode; any other kind throws ClassCastException.
            array.put(((ConfigNode) node).toJson());
        }
        return array;
    }

    // a variable's name within its type (and the type of its elements)
    public static String qualifiedName(String type, String nestedType, String name) {
        // A null nestedType joins just the type and the name; otherwise the nested type sits
        // between them.
        return (nestedType == null) ? type + "" + name : type + "" + nestedType + "" + name;
    }

    public ActionList getActionList() {
        return actionList;
    }

    public List<NodeFilter> getVariantNodes() {
        return variantNodes;
    }

    public List<NodeFilter> getCommonNodes() {
        return commonNodes;
    }

    public SdkParameters getSdkParameters() {
        // Builds a new SdkParameters from this node's parameter map on each call.
        return new SdkParameters(parameters);
    }

    // the ranges of buckets the variant nodes are for
    @Override
    public EntryFilter.RangeSet getRangeSet() {
        return new RangeSet() {
            @Override
            public List<Range> getRanges() {
                // A fresh list on each call, so callers may change it without touching the action
                // list.
                return new ArrayList<Range>(actionList.getRules());
            }
        };
    }

    @Override
    public boolean matches(ConfigValueVisitor visitor) {
        return visitor.accept(this);
    }

    @Override
    public List<NodeFilter> getChildren() {
        // Variant nodes come before common nodes, and a walking visitor visits them in this order.
        List<NodeFilter> children = new ArrayList<>(variantNodes);
        children.addAll(commonNodes);
        return Collections.unmodifiableList(children);
    }
}
