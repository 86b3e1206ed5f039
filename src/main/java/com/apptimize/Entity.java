/*
 * Writes an object into JSON and reads it back from a metadata map.
 */
package com.apptimize;

import java.util.Map;
import org.json.JSONObject;

public interface Entity {
    void writeTo(JSONObject json) ;
    void readFrom(Map<String,Object> metadata) ;
}
