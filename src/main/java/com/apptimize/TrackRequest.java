package com.apptimize;

/**
 * What LabelledBuilder builds: the request, with the record it was built from.
 */
public class TrackRequest {
    final LabelledBuilder<?> record;

    TrackRequest(LabelledBuilder<?> builder) {
        this.record = builder;
    }

    // A labelled record made inside the SDK; SdkContext.prepare gives it its time.
    static LabelledBuilder create() {
        // Raw type: callers get a LabelledBuilder of unknown self type.
        return new Builder();
    }

    static final class Builder extends LabelledBuilder<Builder> {
        Builder() {
            // Built with no source record.
            super(null);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
