/*
 * Abstract fluent builder that holds an optional label, writes it into JSON in writeFields and
 * builds a TrackRequest from itself.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LabelledBuilder<T extends LabelledBuilder<T>> extends EventRecord<T, TrackRequest>
{
    public LabelledBuilder(final ApptimizeContext context)
    {
        super(context);
    }

    // JSON key (hidden)
    private static final String KEY_LABEL = "";

    private String label;

    public T setLabel(final String label)
    {
        this.label = label;

        return self();
    }

    @Override
    void writeFields(JSONObject json) throws JSONException
    {
        // A null label becomes JSONObject.NULL because org.json's put with a null value removes
        // the key instead of writing it.
        json.put(KEY_LABEL, label == null ? JSONObject.NULL : label);
    }

    @Override
    public TrackRequest build()
    {
        return new TrackRequest(this);
    }
}
