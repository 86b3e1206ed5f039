package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;

/**
 * One request to the SDK's server: what HttpConnector.performRequest sends and how it reads the answer.
 */
abstract class Request<T> {
    String label;
    String url;
    String headerValue;
    String body;

    /**
     * @param path        the part after the server's host (the host comes from the connector's settings)
     * @param headerValue the extra header's value, e.g. the ETag of the copy held, or null
     */
    Request(HttpConnector connector, String label, String path, String headerValue) {
        this.label = label;
        // The host is read once, here; a later change to the settings does not move this request.
        this.url = connector.settings.host() + path;
        this.headerValue = headerValue;
    }

    abstract T parse(InputStream in) throws IOException, JSONException;

    static String readText(InputStream in) throws IOException {
        // Reads the whole stream into memory and decodes it as UTF-8, whatever charset the server
        // declares.
        return new String(CryptoUtils.readAll(in), StandardCharsets.UTF_8);
    }
}
