package com.apptimize;

import java.io.InputStream;
import org.json.JSONObject;

class JsonRequest extends Request<JSONObject> {
    JsonRequest(HttpConnector connector, String relativePath, String eTag) {
    }
    JSONObject parse(InputStream in) { return null; }
}
