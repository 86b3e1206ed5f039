package com.apptimize;

/**
 * The config manager's listener of experiment events: keeps the settings that the experiment holds and
 * drops the others.
 */
class Registry implements EventListener {
    final ConfigManager manager;

    Registry(ConfigManager manager, Object syntheticAccessTag) {
        this.manager = manager;
    }

    @Override
    public void onEvent(EventType type, ContextSource source, Bucket bucket, EventSession session) {
        if (source instanceof Experiment) {
            // Other sources change nothing here.
            ConfigManager.retainKeysOf(manager, ConfigManager.resolveSet((Experiment) source, bucket));
        }
        // Reached for every source, so each event here ends in one proceed call.
        session.proceed();
    }
}
