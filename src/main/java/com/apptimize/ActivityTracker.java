package com.apptimize;

import android.app.Activity;
import android.view.View;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;

class ActivityTracker {
    static String TAG;
    static int mode;
    AtomicReference<Object> current;
    ActivityTracker.FragmentTracker fragmentTracker;
    Map<Object,Boolean> fragmentStates;
    boolean eager;
    ActivityTracker.Source source;
    ActivityTracker.Validator validator;
    ActivityTracker.Store store;
    ActivityTracker.Poster dispatcher;
    ActivityTracker.Popups popups;
    ActivityTracker.Sink sink;
    boolean hasState(Activity activity) { return false; }
    ActivityTracker.State stateFor(Activity activity) { return null; }
    Object idFor(Activity activity) { return null; }
    void applyState(ActivityTracker.State state, View root) {}
    View findFragmentView(Object fragment, View root, Integer position) { return null; }
    void updateView(View fragmentView, View root) {}
    void recordFragment(Object fragment, Integer position) {}
    void refresh() {}
    void update() {}
    void handleMessage(JSONObject message) {}
    UserEventsUpload getUserEventsUpload() { return null; }
    static void access$3700(ActivityTracker tracker, Activity activity, JSONObject data) {}
    static interface State {
        Object getId() ;
    }
    static interface FragmentTracker {
        void untrack(Object fragment) ;
    }
    static interface Source {
        List<ChangeData.Builder> fetchAll() ;
    }
    static interface Validator {
        boolean isValid(List<ChangeData.Builder> actions) ;
    }
    static interface Store {
        void save(List<ChangeData.Builder> actions) ;
    }
    static interface Poster {
        void post(Runnable task) ;
    }
    static interface Popups {
        void track(EqualityWrapper popup) ;
    }
    static interface Sink {
        void setTimestamp(long ts) ;
        void setName(String name) ;
    }
}
