package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import org.json.JSONException;

abstract class Request<T> {
    String label;
    String url;
    String headerValue;
    String body;
    abstract T parse(InputStream in) throws IOException, JSONException;
}
