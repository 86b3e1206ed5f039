package com.apptimize;

import java.util.List;
import org.json.JSONObject;

public class Experiment2 implements NodeFilter {
    public static Experiment2 fromJson(JSONObject json, ApptimizeSettings settings) { return null; }
    public JSONObject toJson() { return null; }
    public static String qualifiedName(String type, String nestedType, String name) { return null; }
    public ActionList getActionList() { return null; }
    public List<NodeFilter> getVariantNodes() { return null; }
    public List<NodeFilter> getCommonNodes() { return null; }
    public SdkParameters summary() { return null; }
    public SdkParameters getSdkParameters() { return null; }
    public boolean matches(ConfigValueVisitor visitor) { return false; }
    public List<NodeFilter> getChildren() { return null; }
}
