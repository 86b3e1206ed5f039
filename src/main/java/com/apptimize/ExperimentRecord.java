package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The changes (results) an enrolled variant makes to the view at the end of a view path.
 */
public class ExperimentRecord {
    List<Condition2> path;
    List<ApiObject> results;

    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("", Condition2.serialize(path));
        JSONArray resultsArray = new JSONArray();
        for (ApiObject result : results) {
            JSONObject resultJson = result.toJson();
            result.writeFields(resultJson);
            resultsArray.put(resultJson);
        }
        json.put("", resultsArray);
        return json;
    }

    // the path steps as PathFactory.Step writes them (class name, kind, index), then the changes
    @SneakyThrows
    public static ExperimentRecord fromJson(JSONObject json) {
        List<Condition2> path = new ArrayList<>();
        JSONArray pathArray = json.optJSONArray("");
        if (pathArray != null) {
            for (int i = 0; i < pathArray.length(); i++) {
                JSONObject step = pathArray.getJSONObject(i);
                String className = step.optString("", null);
                String kind = step.optString("", null);
                Object index = step.opt("");
                path.add(new PathFactory.Step(className, kind, (index instanceof Number) ? ((Number) index).intValue() : null));
            }
        }
        List<ApiObject> results = new ArrayList<>();
        JSONArray resultsArray = json.optJSONArray("");
        if (resultsArray != null) {
            for (int i = 0; i < resultsArray.length(); i++) {
                results.add(new ActionResult(resultsArray.getJSONObject(i)));
            }
        }
        ExperimentRecord record = new ExperimentRecord();
        record.path = path;
        record.results = results;
        return record;
    }

    public static List<ApiObject> collectActions(List<ExperimentRecord> records) {
        List<ApiObject> actions = new ArrayList<>();
        for (ExperimentRecord record : records) {
            actions.addAll(record.results);
        }
        return actions;
    }
}
