package com.apptimize;


public class TrackRequest {
    TrackRequest(LabelledBuilder<?> builder) {
    }
    static LabelledBuilder create() { return null; }
}
