package com.apptimize;

import org.json.JSONObject;

/**
 * Later changes to the JSON object show through the parsed config.
 */
class ConfigParser {
    // the parsed config keeps the JSON it was read from
    static Config.Parsed parse(final JSONObject json) { return () -> json; }
}
