package com.apptimize;

import java.util.Map;
import java.util.Set;

class RequestContext {
    final String key;
    final Integer id;
    final boolean ready;
    final Experiment event;
    final Bucket context;
    final boolean enabled;
    final Map<Integer, Integer> counts;
    final Kind kind;
    String value;
    boolean active;
    final Scope2 scope;
    final Set<Long> ids;
    final Set<Long> seen;
    final String name;
    final long startNanos;
    final ExperimentRequestQueue owner;

    RequestContext(
            ExperimentRequestQueue owner,
            Kind kind,
            Integer id,
            Experiment event,
            boolean ready,
            String name,
            String value,
            boolean active,
            Scope2 scope,
            Set<Long> ids,
            Set<Long> seen,
            boolean enabled,
            Bucket context,
            String key,
            Map<Integer, Integer> counts) {
        this.owner = owner;
        this.kind = kind;
        this.id = id;
        this.event = event;
        this.ready = ready;
        this.name = name;
        this.value = value;
        this.active = active;
        this.scope = scope;
        this.ids = ids;
        this.seen = seen;
        this.enabled = enabled;
        this.context = context;
        this.key = key;
        this.counts = counts;
        this.startNanos = System.nanoTime();
    }

    RequestContext(ExperimentRequestQueue owner) {
        this.owner = owner;
        this.kind = Kind.DEFAULT;
        this.id = 0;
        this.event = null;
        this.name = null;
        this.value = null;
        this.active = false;
        this.scope = null;
        this.ids = null;
        this.seen = null;
        this.enabled = false;
        this.context = null;
        this.key = null;
        this.ready = false;
        this.counts = null;
        this.startNanos = System.nanoTime();
    }
}
