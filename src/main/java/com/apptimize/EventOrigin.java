package com.apptimize;

/** Where a value event comes from; DEFAULT: set by a remote config entry, without device rules. */
public enum EventOrigin {
    DEFAULT;

    DeviceTargeting deviceTargeting() {
        // A new empty rule list on each call, never shared.
        return new DeviceTargeting(new java.util.ArrayList<RuleCondition>());
    }
}
