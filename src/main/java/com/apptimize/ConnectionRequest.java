package com.apptimize;

import java.io.InputStream;

/**
 * A request whose answer is the connection itself (its headers); the body is not read.
 */
class ConnectionRequest extends Request<Void> {
    /**
     * The path is built from the application key followed by the user id.
     */
    ConnectionRequest(HttpConnector connector, String applicationKey, String userId) {
        // the path's fixed parts are hidden strings, empty like every decoded string here
        super(connector, applicationKey, applicationKey + userId, null);
    }

    /**
     * Returns null without reading, so the body is never read.
     */
    @Override
    Void parse(InputStream in) {
        return null;
    }
}
