package com.apptimize;

import java.io.InputStream;
import java.util.Set;

class StringSetRequest extends Request<Set<String>> {
    StringSetRequest(HttpConnector connector, String eTag) {
    }
    Set<String> parse(InputStream in) { return null; }
}
