package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of the session that the debug log and the editor read: the user, the attributes and the last
 * results. Listeners hear when the editor clears the session or applies an experiment, and of each new result.
 */
public class SessionState implements SessionStore {
    /**
     * Copy-on-write so listeners can be added while notifyChanged iterates, without a lock.
     */
    private final List<StoreListener> listeners = new CopyOnWriteArrayList<StoreListener>();

    volatile CachedResult cachedResult;
    volatile ExperimentSnapshot experimentSnapshot;
    volatile String userId;
    volatile String anonymousUserId;
    /**
     * Guarded by this object's lock, which the getters below take while copying.
     */
    final Map<String,Object> userAttributes = new HashMap<String,Object>();
    final Map<String,Object> deviceAttributes = new HashMap<String,Object>();
    final Map<String,Object> appAttributes = new HashMap<String,Object>();

    public CachedResult getCachedResult() {
        return cachedResult;
    }

    // The request queue keeps its last result here, and whether enrollment is paused.
    private volatile boolean paused = false;

    /**
     * Every store notifies the listeners, even when the result is the same object.
     */
    public void store(CachedResult result) {
        cachedResult = result;
        notifyChanged();
    }

    /**
     * flag is ignored.
     */
    public void store(CachedResult result, boolean flag) {
        store(result);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Same field as getCachedResult, read through SessionStore.
     */
    public CachedResult current() {
        return cachedResult;
    }

    public ExperimentSnapshot getExperimentSnapshot() {
        return experimentSnapshot;
    }

    public void addListener(StoreListener listener) {
        listeners.add(listener);
    }

    /**
     * Only the listeners are told; no field is reset in this method.
     */
    public void clear() {
        notifyChanged();
    }

    /**
     * The experiment is not kept here; the listeners are told.
     */
    public void applyExperiment(Experiment experiment) {
        notifyChanged();
    }

    public String getUserId() {
        return userId;
    }

    public String getAnonymousUserId() {
        return anonymousUserId;
    }

    /**
     * Returns a copy, so callers cannot change the stored map or see it mid-write.
     */
    public synchronized Map<String,Object> getUserAttributes() {
        return new HashMap<String,Object>(userAttributes);
    }

    public synchronized Map<String,Object> getDeviceAttributes() {
        return new HashMap<String,Object>(deviceAttributes);
    }

    public synchronized Map<String,Object> getAppAttributes() {
        return new HashMap<String,Object>(appAttributes);
    }

    // no values are kept per handle
    public Map<String,Object> getValues(Handle handle) {
        return Collections.emptyMap();
    }

    /**
     * Listeners run on the caller's thread, in the order they were added.
     */
    private void notifyChanged() {
        for (StoreListener listener : listeners) {
            listener.onChanged();
        }
    }
}
