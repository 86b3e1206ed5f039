/*
 * Holds an ordered list of BucketRange rules that is read from a JSON array of arrays and written
 * back in the same shape; empty() gives a list with no rules.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ActionList {
    private List<BucketRange> rules;

    private ActionList(List<BucketRange> list) {
        this.rules = list;
    }

    public static ActionList empty() {
        return new ActionList(new ArrayList<>());
    }

    /**
     * Each element must itself be a JSON array, or getJSONArray throws JSONException. When
     * Flags.controlFlag is nonzero, only the first element is read.
     */
    public static ActionList fromJson(JSONArray array) throws JSONException {
        int flag = Flags.controlFlag;
        List<BucketRange> list = new ArrayList<>();
        int index = 0;
        while (index != array.length()) {
            list.add(BucketRange.fromJson(array.getJSONArray(index)));
            index++;
            if (flag != 0) {
                break;
            }
        }
        return new ActionList(list);
    }

    public JSONArray toJson() {
        int flag = Flags.controlFlag;
        JSONArray array = new JSONArray();
        for (BucketRange range : this.rules) {
            array.put(range.toJson());
            if (flag != 0) {
                break;
            }
        }
        return array;
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes this ActionList.
     */
    public List<BucketRange> getRules() {
        return this.rules;
    }
}
