package com.apptimize;

import java.util.List;
import org.json.JSONObject;

public class DeviceEvent implements NodeFilter {
    public static DeviceEvent fromJson(JSONObject json, ApptimizeSettings settings) { return null; }
    public JSONObject toJson() { return null; }
    public boolean matches(ConfigValueVisitor visitor) { return false; }
    public List<NodeFilter> getChildren() { return null; }
}
