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

    ExperimentRecord(List<Condition2> path, List<ApiObject> results) {
        this.path = path;
        this.results = results;
    }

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

    @SneakyThrows
    public static ExperimentRecord fromJson(JSONObject json) {
        List<ApiObject> results = new ArrayList<>();
        JSONArray resultsArray = json.optJSONArray("");
        if (resultsArray != null) {
            for (int i = 0; i < resultsArray.length(); i++) {
                results.add(new ActionResult(resultsArray.getJSONObject(i)));
            }
        }
        return new ExperimentRecord(new ArrayList<Condition2>(), results);
    }

    public static List<ApiObject> collectActions(List<ExperimentRecord> records) {
        List<ApiObject> actions = new ArrayList<>();
        for (ExperimentRecord record : records) {
            actions.addAll(record.results);
        }
        return actions;
    }
}
