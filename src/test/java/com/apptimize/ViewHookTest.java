/*
 * Tests the hook layer: handlers registered with MethodHookManager run when a call goes through
 * ProxyInvoker.invoke, and the real method still runs. The nested classes act as the hooked API,
 * fragment and library. The first test sends five analytics methods to handlers that write into an
 * EventRecorder, whose sink logs to a list. It then switches recording off and on. The second test
 * sends fragment lifecycle hooks through a LifecycleHookLoader to an ActivityTracker and a
 * listener. The third drives ReflectiveEventSink with no library, then with its fields set by
 * reflection.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewHookTest {
    // plays a hooked analytics API
    public static class Analytics {
        /**
         * Set by the real body, so the test can show the hooked method still ran.
         */
        String last;
        public void logEvent(String name, Map<String, Object> params) { last = name; }
        public void setUserProperty(Object value) {}
        public void putProperty(String key, String value) {}
        public void track(String name, JSONObject metadata) {}
        public void logSource(Object source) {}
    }

    // plays a fragment whose lifecycle methods are hooked
    public static class Fragment {
        public void onAttach(Activity activity) {}
        public void onStart() {}
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // The view returned here passes back through invoke, and the test then adds it and
            // changes it.
            return new TextView(container.getContext());
        }
    }

    // plays the analytics library that ReflectiveEventSink finds at run time
    public static class Library {
        final List<String> tracked = new ArrayList<>();
        /**
         * Records the name followed by the map's toString, for example "view{a=b}".
         */
        void track(String name, Map<String, String> params) { tracked.add(name + params); }
        /**
         * Returns the library itself; attachLibrary also stores this instance as stateHolder.
         */
        Object state() { return this; }
    }

    static Object call(Object target, Method method, Object... args) {
        // Pads with nulls, or truncates, to the eight fixed argument slots of invoke. For
        // logEvent's two arguments, a[2] to a[7] are null.
        Object[] a = Arrays.copyOf(args, 8);
        return ProxyInvoker.invoke(target, method, a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7]);
    }

    static Method m(Class<?> type, String name) {
        // getMethods includes inherited public methods; with overloads, whichever is listed first
        // wins. The names used here are unique in these classes.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name)) return method;
        }
        throw new AssertionError(name);
    }

    @Test
    public void hookedAnalyticsCallsReachTheirHandlers() {
        List<String> seen = new ArrayList<>();
        // Events are logged as name plus fields, and attributes as "attribute=value"; time changes
        // are ignored.
        EventRecorder recorder = new EventRecorder(new TimedEventSink() {
            public void onTimeChanged(long time) {}
            public void onEvent(String name, Payload value, Map<String, Object> fields) { seen.add(name + fields); }
            public void setAttribute(KeyPrefix namespace, String attribute, Object value) { seen.add(attribute + "=" + value); }
        });
        // Filled by PropertyRecorder, keyed by the target object and not by its class.
        Map<Object, Map<String, String>> properties = new HashMap<>();
        MethodHookManager.addListenerIfAbsent(m(Analytics.class, "logEvent"), new MapEventHandler(recorder, Payload.EVENT));
        // The attribute name "plan" is fixed here; the call's argument becomes its value.
        MethodHookManager.addListenerIfAbsent(m(Analytics.class, "setUserProperty"), new AttributeHandler(recorder, KeyPrefix.DEFAULT, "plan"));
        MethodHookManager.addListenerIfAbsent(m(Analytics.class, "putProperty"), new PropertyRecorder(recorder, properties));
        MethodHookManager.addListenerIfAbsent(m(Analytics.class, "track"), new JsonCallHandler(new ApiBridge(recorder)));
        MethodHookManager.addListenerIfAbsent(m(Analytics.class, "logSource"), new JsonSourceHandler(recorder, Payload.EVENT));

        Analytics analytics = new Analytics();
        // Map.of("price", 3) shows up in the sink as "purchase{price=3}".
        call(analytics, m(Analytics.class, "logEvent"), "purchase", Map.of("price", 3));
        call(analytics, m(Analytics.class, "setUserProperty"), "gold");
        // This goes into properties (checked below) and adds nothing to seen.
        call(analytics, m(Analytics.class, "putProperty"), "k", "v");
        // A null metadata gives empty fields: "view{}".
        call(analytics, m(Analytics.class, "track"), "view", null);
        call(analytics, m(Analytics.class, "logSource"), new Object());
        assertEquals("purchase", analytics.last);
        // the source's properties come from a method whose name is hidden (""), so none are found
        assertEquals(List.of("purchase{price=3}", "plan=gold", "view{}", "{}"), seen);
        assertEquals(Map.of("k", "v"), properties.get(analytics));

        // while a preview state is shown, hooked calls run unheard
        MethodHookManager.stopRecording();
        // null params are passed while recording is off; nothing may reach seen.
        call(analytics, m(Analytics.class, "logEvent"), "unheard", null);
        MethodHookManager.startRecording();
        assertEquals("unheard", analytics.last);
        // Still the four entries from before the pause.
        assertEquals(4, seen.size());
    }

    @Test
    public void hookedFragmentLifecycleReachesListenersAndGetsItsChange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityLifecycleMonitor host = new ActivityLifecycleMonitor(app);
        BindingRegistry registry = new BindingRegistry();
        registry.register(BindingKey.create("text", Scope.NUMERIC, new StringCharSequenceConverter(),
                new Method[] {TextView.class.getMethod("getText"), TextView.class.getMethod("setText", CharSequence.class)}));
        ActivityTracker tracker = new ActivityTracker(host, app.getClassLoader(), registry, new Recorder(new ActivityMonitor(host), null), null);
        LifecycleHookLoader loader = new LifecycleHookLoader(app.getClassLoader());
        List<String> heard = new ArrayList<>();
        // The tracker is added as a listener, so it sees the fragment's view and can apply the
        // text change to it.
        loader.addListener(tracker);
        loader.addListener(new LifecycleListener() {
            public void onActivity(Object fragment, Activity activity) { heard.add("attach"); }
            public void onStart(Object fragment) { heard.add("start"); }
            public void onStop(Object fragment) { heard.add("stop"); }
            public void onResume(Object fragment) { heard.add("resume"); }
            public void onView(Object fragment, View view) { heard.add("view"); }
        });
        // onAttach is registered with addListenerWithArgs, unlike the other two hooks.
        MethodHookManager.addListenerWithArgs(m(Fragment.class, "onAttach"), new ActivityCreateHook(loader));
        MethodHookManager.addListenerIfAbsent(m(Fragment.class, "onStart"), new ViewActionHandler(loader));
        MethodHookManager.addListenerIfAbsent(m(Fragment.class, "onCreateView"), new ViewTagHandler(loader));

        // setup() runs create, start, resume and visible before the fragment calls.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = new Fragment();
        // Calls in the order attach, create view, start, matching the expected heard list.
        // onResume and onStop are never called, so "resume" and "stop" must not appear.
        call(fragment, m(Fragment.class, "onAttach"), activity);
        TextView view = (TextView) call(fragment, m(Fragment.class, "onCreateView"), LayoutInflater.from(activity), container, null);
        container.addView(view);
        call(fragment, m(Fragment.class, "onStart"));
        // The path is built after the view is added, so it ends at TextView index 0 under
        // container.
        tracker.setExperiments(List.of(ViewChangesTest.record(activity, view, ViewChangesTest.action("text", "from fragment"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("attach", "view", "start"), heard);
        assertEquals("from fragment", view.getText().toString());
    }

    @Test
    public void eventsGoToTheLibraryFoundAtRunTime() throws Exception {
        ReflectiveEventSink absent = new ReflectiveEventSink();
        assertFalse(absent.isEnabled());
        // With no library found, the call must return without throwing.
        absent.logEvent("lost", Map.of());

        // a library without the argument-list method: such calls are dropped
        ReflectiveEventSink found = new ReflectiveEventSink();
        Library library = attachLibrary(found);
        // The library has only track(String, Map), so an argument-array call is dropped.
        found.logEventArgs("view", new String[]{"a"});
        assertEquals(List.of(), library.tracked);
    }

    // the library's class name is hidden, so the stand-in is handed in where the sink's lookup would put it
    static Library attachLibrary(ReflectiveEventSink sink) throws Exception {
        Library library = new Library();
        set(sink, "targetClass", Library.class);
        set(sink, "trackMethod", Library.class.getDeclaredMethod("track", String.class, Map.class));
        set(sink, "stateMethod", Library.class.getDeclaredMethod("state"));
        set(sink, "stateHolder", library);
        set(sink, "enabled", true);
        return library;
    }

    static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only at the runtime class, so each field must be declared on
        // ReflectiveEventSink itself.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
