package com.apptimize;

import org.json.JSONObject;

class VariableEntry extends JSONObject {
    VariableEntry(SyncController owner, ApptimizeVar variable, String type, Object defaultValue) {
    }
}
