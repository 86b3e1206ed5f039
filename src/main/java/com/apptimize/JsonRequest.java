package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a JSON document (e.g. the experiment metadata) sent with its ETag; the ETag of the copy held
 * goes with the request, so an unchanged document comes back as 304.
 */
class JsonRequest extends Request<JSONObject> {
    JsonRequest(HttpConnector connector, String relativePath, String eTag) {
        super(connector, relativePath, relativePath, eTag);
    }

    /**
     * The whole body is read as text and parsed as one JSON object; a body that is not an object
     * throws JSONException.
     */
    @Override
    JSONObject parse(InputStream in) throws IOException, JSONException {
        return new JSONObject(readText(in));
    }
}
