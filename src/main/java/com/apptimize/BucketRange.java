package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/** A Range of bucket values as the metadata writes it: [start, end]. */
public class BucketRange extends Range {
    BucketRange(int start, int end) {
        super(start, end);
    }

    public static BucketRange fromJson(JSONArray json) throws JSONException {
        // Only the first two elements are read; a shorter array throws JSONException.
        return new BucketRange(json.getInt(0), json.getInt(1));
    }

    public JSONArray toJson() {
        return new JSONArray().put(getStart()).put(getEnd());
    }
}
