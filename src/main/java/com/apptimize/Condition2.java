package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of a view path: a predicate that a node of the live view tree (another Condition2) may match.
 */
public abstract class Condition2 {
    /**
     * Steps keep the path's order; an empty path gives an empty array, and a null path throws
     * NullPointerException.
     */
    public static JSONArray serialize(List<Condition2> path) throws JSONException {
        JSONArray array = new JSONArray();
        for (Condition2 condition : path) {
            array.put(condition.toJson());
        }
        return array;
    }

    /** Returns how well the live node {@code other} fits this step, or a negative number if it does not. */
    public abstract int matchScore(Condition2 other, MatchContext context);

    abstract JSONObject toJson() throws JSONException;
}
