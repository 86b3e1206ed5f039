package com.apptimize;

import java.io.InputStream;

class ConnectionRequest extends Request<Void> {
    ConnectionRequest(HttpConnector connector, String applicationKey, String userId) {
    }
    Void parse(InputStream in) { return null; }
}
