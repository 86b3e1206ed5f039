package com.apptimize;


class ServerTimeRequest extends EventRecord<ServerTimeRequest,Object> {
    ServerTimeRequest() {
        super(null);
    }
    protected ServerTimeRequest self() { return null; }
    public Object build() { return null; }
    ServerTimeRequest setServerTime(long t) { return null; }
    ServerTimeRequest setFirstSequence(long s) { return null; }
    ServerTimeRequest setLastSequence(long s) { return null; }
}
