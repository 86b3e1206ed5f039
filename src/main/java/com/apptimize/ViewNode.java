/*
 * A node of the view tree with a match state, a condition path and a JSON form.
 */
package com.apptimize;

import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public interface ViewNode {
    MatchSet getState() ;
    List<Condition2> getPath() ;
    JSONObject toJson() throws JSONException;
}
