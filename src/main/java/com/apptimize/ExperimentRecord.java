package com.apptimize;

import java.util.List;
import org.json.JSONObject;

public class ExperimentRecord {
    List<Condition2> path;
    List<ApiObject> results;
    public JSONObject toJson() { return null; }
    public static ExperimentRecord fromJson(JSONObject json) { return null; }
    public static List<ApiObject> collectActions(List<ExperimentRecord> records) { return null; }
}
