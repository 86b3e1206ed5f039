/*
 * A config node that supplies a version and, for a bucket, its child and required child node
 * arrays.
 */
package com.apptimize;

import org.json.JSONArray;

public interface NodeJsonSource extends ConfigNode {
    
    Long getVersion();

    JSONArray getChildNodes(final Bucket bucket);

    JSONArray getRequiredChildNodes(final Bucket bucket);
}
