package com.apptimize;

import org.json.JSONObject;

class ConfigParser {
    static Config.Parsed parse(JSONObject json) { return null; }
}
