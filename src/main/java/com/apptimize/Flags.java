package com.apptimize;

import java.util.List;
import org.json.JSONObject;

public abstract class Flags {
    static int controlFlag;
    protected Flags(Environment environment, DeviceTargeting deviceTargeting) {
    }
    public static Flags fromJson(JSONObject json, ApptimizeSettings settings) { return null; }
    protected Object getFormat() { return null; }
    protected String format(Object format, Object arg, String name) { return null; }
    protected abstract void writeJson(JSONObject container) ;
    public JSONObject toJson() { return null; }
    public String getName() { return null; }
    void addTo(List<ExperimentRecord> handlers) {}
}
