package com.apptimize;


public class ServerSettings {
    /** The server the SDK talks to (scheme, host and port); null for the default host. Set from the options. */
    public String host;

    String host() {
        // Read on each call, so a host set later applies to requests built after that.
        return host != null ? host : DefaultHost.value();
    }
}
