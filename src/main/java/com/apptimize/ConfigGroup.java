package com.apptimize;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigGroup implements NodeJsonSource, NodeFilter {
    public static ConfigGroup fromJson(JSONObject json, ApptimizeSettings settings) { return null; }
    public JSONObject toJson() { return null; }
    public List<Flags> getFlags() { return null; }
    public String getKey() { return null; }
    public Long getVersion() { return null; }
    public JSONArray getChildNodes(Bucket bucket) { return null; }
    public JSONArray getRequiredChildNodes(Bucket bucket) { return null; }
    public boolean matches(ConfigValueVisitor visitor) { return false; }
    public List<NodeFilter> getChildren() { return null; }
}
