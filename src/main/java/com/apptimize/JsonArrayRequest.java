package com.apptimize;

import java.io.InputStream;
import org.json.JSONArray;

class JsonArrayRequest extends Request<JSONArray> {
    JsonArrayRequest(HttpConnector connector, String relativePath, String eTag, String headerValue) {
    }
    JSONArray parse(InputStream in) { return null; }
}
