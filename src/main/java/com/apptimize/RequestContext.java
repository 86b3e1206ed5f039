/*
 * Carries the state of one experiment request for the queue that owns it: the kind of request, the
 * experiment and bucket, version strings, id sets and opt-in data. Every field is fixed at
 * construction except appBundleVersion and track, which can change afterwards. Each instance also
 * records the moment it was created.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

class RequestContext {
    final String optinHash;
    final Integer id;
    final boolean succeeded;
    final Experiment experiment;
    final Bucket bucket;
    final boolean enabled;
    final Map<Integer, Integer> optinMap;
    final Kind kind;
    String appBundleVersion;
    boolean track;
    final Scope2 scope;
    final Set<Long> ids;
    final Set<Long> seen;
    final String appVersion;
    /**
     * Taken from System.nanoTime, which measures only elapsed time. It is meaningful only when
     * compared with another nanoTime reading, never as a clock time.
     */
    final long startNanos;
    final ExperimentRequestQueue owner;

    /**
     * The sets and the map are stored by reference, so later changes the caller makes to them show
     * through here.
     */
    RequestContext(
            ExperimentRequestQueue owner,
            Kind kind,
            Integer id,
            Experiment experiment,
            boolean succeeded,
            String appVersion,
            String appBundleVersion,
            boolean track,
            Scope2 scope,
            Set<Long> ids,
            Set<Long> seen,
            boolean enabled,
            Bucket bucket,
            String optinHash,
            Map<Integer, Integer> optinMap) {
        this.owner = owner;
        this.kind = kind;
        this.id = id;
        this.experiment = experiment;
        this.succeeded = succeeded;
        this.appVersion = appVersion;
        this.appBundleVersion = appBundleVersion;
        this.track = track;
        this.scope = scope;
        this.ids = ids;
        this.seen = seen;
        this.enabled = enabled;
        this.bucket = bucket;
        this.optinHash = optinHash;
        this.optinMap = optinMap;
        this.startNanos = System.nanoTime();
    }

    /**
     * A placeholder context with Kind.DEFAULT, an id of 0 and every other field null or false.
     * Only the owner and the start time carry information.
     */
    RequestContext(ExperimentRequestQueue owner) {
        this.owner = owner;
        this.kind = Kind.DEFAULT;
        this.id = 0;
        this.experiment = null;
        this.appVersion = null;
        this.appBundleVersion = null;
        this.track = false;
        this.scope = null;
        this.ids = null;
        this.seen = null;
        this.enabled = false;
        this.bucket = null;
        this.optinHash = null;
        this.succeeded = false;
        this.optinMap = null;
        this.startNanos = System.nanoTime();
    }
}
