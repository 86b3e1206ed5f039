/*
 * Creates a WebSocketConnection for a URI, a callback and extra header name-value pairs.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface WebSocketFactory {
    public WebSocketConnection create(URI uri, WebSocketCallback callback, List<Pair<String, String>> extraHeaders);
}
