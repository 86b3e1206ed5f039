package com.apptimize;

import org.json.JSONArray;

public interface NodeJsonSource extends ConfigNode {
    
    Long getVersion();

    JSONArray getChildNodes(final Bucket outOfBuckets);

    JSONArray getRequiredChildNodes(final Bucket outOfBuckets);
}
