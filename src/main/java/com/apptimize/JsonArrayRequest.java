package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches a JSON array. The extra header carries the ETag of the copy held, or else the given value.
 */
class JsonArrayRequest extends Request<JSONArray> {
    JsonArrayRequest(HttpConnector connector, String relativePath, String eTag, String headerValue) {
        super(connector, relativePath, relativePath, eTag != null ? eTag : headerValue);
    }

    @Override
    JSONArray parse(InputStream in) throws IOException, JSONException {
        return new JSONArray(readText(in));
    }
}
