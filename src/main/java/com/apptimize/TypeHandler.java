package com.apptimize;

import java.net.URI;
import java.net.URISyntaxException;
import org.json.JSONObject;

/**
 * Takes an image action's value, a URI string, into the tracker; values that are objects are read
 * through the mapper for the action's key.
 */
class TypeHandler implements Mapper<String, Object> {
    private final Tracker tracker;

    /**
     * Private; instances come from create.
     */
    private TypeHandler(Tracker tracker) {
        this.tracker = tracker;
    }

    static TypeHandler create(Tracker tracker) {
        return new TypeHandler(tracker);
    }

    @Override
    public Class<String> getSourceType() {
        return String.class;
    }

    @Override
    public void apply(String value) {
        try {
            tracker.add(new URI(value));
        } catch (URISyntaxException e) {
            // A malformed URI aborts with ImageException; the parse error is not attached.
            throw new ImageException();
        }
    }

    Mapper<JSONObject, Object> mapperFor(final String key) {
        return new Mapper<JSONObject, Object>() {
            @Override
            public Class<JSONObject> getSourceType() {
                return JSONObject.class;
            }

            @Override
            public void apply(JSONObject value) {
                // A missing key gives optString's empty default rather than null, so apply still
                // runs.
                TypeHandler.this.apply(value.optString(key));
            }
        };
    }
}
