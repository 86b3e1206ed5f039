package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches a set of strings, sent by the server as a JSON array.
 */
class StringSetRequest extends Request<Set<String>> {
    StringSetRequest(HttpConnector connector, String eTag) {
        // label and path are hidden strings, empty like every decoded string here
        super(connector, "", "", eTag);
    }

    @Override
    Set<String> parse(InputStream in) throws IOException, JSONException {
        // The whole body must be one JSON array; anything else throws JSONException.
        JSONArray array = new JSONArray(readText(in));
        Set<String> result = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            // Numbers and booleans come back as their text; duplicates collapse into one entry.
            result.add(array.getString(i));
        }
        return result;
    }
}
