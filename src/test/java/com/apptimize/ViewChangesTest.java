/*
 * Tests that an ActivityTracker sets a live view's bound properties when an activity resumes or a
 * popup is shown, and restores the originals when the records go away. It is fed ExperimentRecords
 * whose path leads to the view and whose results name a binding key. The record helper builds that
 * path from the activity's class and then each view's child index from the root down. The action
 * helper pairs a key with a value, and the BindingRegistry maps each key to a getter/setter pair
 * and a converter. Each check follows an idle of the main looper, so posted main-thread work has
 * run. A second test checks that ColorValueType keeps alpha across a round trip.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewChangesTest {
    /**
     * The key must match one registered in the test's BindingRegistry ("text", "color", "rating").
     * Only getKey and getValue are overridden, and null goes to the super constructor.
     */
    static ActionResult action(String key, Object value) {
        return new ActionResult(null) {
            public String getKey() { return key; }
            public Object getValue() { return value; }
        };
    }

    // the enrolled path of a live view: the activity's step, then each view from the window's root down
    static ExperimentRecord record(Activity activity, View view, ActionResult... results) {
        // Walks up through parents and inserts at the front, so the list ends up ordered root
        // first.
        List<Condition2> path = new ArrayList<>();
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // A view whose parent is not a ViewGroup (the root) gets index 0. For label, the last
            // step is TextView at index 1, because other was added to content first at index 0.
            int index = v.getParent() instanceof ViewGroup ? ((ViewGroup) v.getParent()).indexOfChild(v) : 0;
            path.add(0, PathFactory.create(v.getClass(), "", index));
        }
        // Added after the loop so the activity's step comes before the root view, with a null name
        // and index.
        path.add(0, PathFactory.create(activity.getClass(), null, null));
        ExperimentRecord record = new ExperimentRecord();
        record.path = path;
        record.results = List.of(results);
        return record;
    }

    @Test
    public void resumeAppliesEnrolledChangesToActivityAndPopupAndRevertsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityLifecycleMonitor host = new ActivityLifecycleMonitor(app);
        Recorder recorder = new Recorder(new ActivityMonitor(host), null);
        BindingRegistry registry = new BindingRegistry();
        // The Method array holds the getter first and then the setter.
        registry.register(BindingKey.create("text", Scope.NUMERIC, new StringCharSequenceConverter(),
                new java.lang.reflect.Method[] {TextView.class.getMethod("getText"), TextView.class.getMethod("setText", CharSequence.class)}));
        registry.register(BindingKey.create("color", Scope.NUMERIC, new ColorValueType(),
                new java.lang.reflect.Method[] {TextView.class.getMethod("getCurrentTextColor"), TextView.class.getMethod("setTextColor", int.class)}));
        // RatingBarBindings' accessor names are hidden (""), so the rating is bound here by its real names
        registry.register(BindingKey.create("rating", Scope.NUMERIC, new FloatCodec(),
                ReflectionHelper.findMethods(RatingBar.class, Float.TYPE, "getRating", "setRating")));
        ActivityTracker tracker = new ActivityTracker(host, app.getClassLoader(), registry, recorder, null);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        LinearLayout content = new LinearLayout(activity);
        TextView other = new TextView(activity);
        TextView label = new TextView(activity);
        label.setText("original");
        label.setTextColor(Color.WHITE);
        content.addView(other);
        content.addView(label);
        RatingBar stars = new RatingBar(activity);
        content.addView(stars);
        // The hierarchy must be attached before record() is called, since the path is read from
        // the live parents at that moment.
        activity.setContentView(content);
        // the colour's keys are hidden (""), so a colour that survives the round trip has equal components
        JSONObject colour = new JSONObject().put("", 0.5);
        // Two records: label gets a text and a colour change, and stars gets a rating.
        tracker.setExperiments(List.of(record(activity, label, action("text", "changed"), action("color", colour)),
                record(activity, stars, action("rating", 3.5))));

        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("changed", label.getText().toString());
        // The expected int comes from the same converter, so the check does not depend on how the
        // colour JSON is parsed.
        assertEquals(new ColorValueType().convert(colour).intValue(), label.getCurrentTextColor());
        // The 3.5 is given as a Double and read back from a float; a zero delta works because 3.5
        // is exact in binary.
        assertEquals(3.5f, stars.getRating(), 0f);
        // the editor's description of the view gives each overridden property's original value (keys are hidden: "")
        JSONObject described = tracker.manager.findTracker(label).toJson();
        assertEquals("original", described.getJSONArray("").getJSONObject(0).get(""));
        // other sits at index 0 under the same parent and is in no path, so it keeps its empty
        // text; this shows that matching goes by child index.
        assertEquals("", other.getText().toString());

        // a popup shown over the activity gets its own change
        Dialog dialog = new Dialog(activity);
        TextView popupLabel = new TextView(activity);
        popupLabel.setText("popup");
        dialog.setContentView(popupLabel);
        dialog.show();
        // label keeps only its text change; with the colour result gone, its colour is expected
        // back at WHITE.
        tracker.setExperiments(List.of(record(activity, label, action("text", "changed")),
                record(activity, popupLabel, action("text", "in popup"))));
        shadowOf(Looper.getMainLooper()).idle();
        tracker.showPopup(activity, dialog);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("in popup", popupLabel.getText().toString());
        assertEquals(Color.WHITE, label.getCurrentTextColor());

        // the changes no longer apply: original values come back
        tracker.setExperiments(Collections.emptyList());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("original", label.getText().toString());
        // 0 is the RatingBar's own rating before the change.
        assertEquals(0f, stars.getRating(), 0f);
        assertEquals("popup", popupLabel.getText().toString());
    }

    @Test
    public void colourRoundTripKeepsAlpha() {
        ColorValueType type = new ColorValueType();
        int translucent = Color.argb(128, 128, 128, 128);
        // Color.argb(128, 128, 128, 128) goes through convertBack and then convert; the alpha must
        // come out as 128.
        assertEquals(128, Color.alpha(type.convert(type.convertBack(translucent))));
    }
}
