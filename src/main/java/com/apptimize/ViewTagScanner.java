/*
 * Tracks a supported ViewGroup and, when asked for its children, gets one tracker per child view
 * from the ViewTrackerManager. Each child's index comes from an int-returning method looked up by
 * reflection on the group's runtime class and cached on first use. The group is held through a
 * WeakReference, so once it is collected the scanner reports no children.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewTagScanner extends ViewTracker {
    private static final String logTag = ViewTagScanner.class.getSimpleName();

    // Strings are stored XOR-obfuscated and decoded once at class load.
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    private final WeakReference<ViewGroup> groupRef;
    private final ViewTrackerManager resolver;
    /**
     * Stays null while neither method name resolves, so the lookup is tried again for each child.
     */
    private Method tagMethod = null;

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public ViewTagScanner(final ViewGroup rootView, final ViewNode parent, final Integer index, final ViewTrackerManager viewResolver) {
        super(rootView, parent, index, viewResolver);

        // Unsupported groups are rejected before the weak reference is stored.
        if (!ViewGroupChecker.isSupported(rootView)) {
            throw new IllegalArgumentException(strings[0]);
        }
        this.groupRef = new WeakReference<ViewGroup>(rootView);
        this.resolver = viewResolver;
    }

    @Override
    protected List<ViewListener> collectChildren() {
        // The static flag is read once, so the whole scan uses one value.
        final boolean enabled = ViewTrackerManager.enabled;

        final List<ViewListener> children = new ArrayList<>();

        final ViewGroup viewGroup = groupRef.get();
        if(viewGroup == null) {
            return children;
        }
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = viewGroup.getChildAt(i);
            // A child is scanned when its class is not excluded or when enabled is true; with
            // enabled true the check at the end of the loop also stops after the first child, so
            // at most one tracker is returned.
            if (resolver.isNotExcludedClass(view) || enabled) {
                try {
                    if(tagMethod == null) {
                        // resolve the container's lookup method once, falling back to the second name
                        try {
                            this.tagMethod = viewGroup.getClass().getMethod(strings[1], new Class[] { View.class });
                        } catch (NoSuchMethodException ignored) {
                            tagMethod = viewGroup.getClass().getMethod(strings[2], new Class[] { View.class });
                        }
                    }
                    // The reflected method takes the child and returns a boxed Integer, which is
                    // unboxed into the index passed to getOrCreateTracker.
                    final int tag = (Integer) tagMethod.invoke(viewGroup, view);

                    children.add(resolver.getOrCreateTracker(view, this, tag));
                } catch (NoSuchMethodException e) {
                    Logger.info(logTag, strings[3]);
                } catch (IllegalAccessException e) {
                    Logger.error(logTag, strings[4], e);
                } catch (InvocationTargetException e) {
                    Logger.error(logTag, strings[5], e);
                }
            }
            if (enabled) {
                break;
            }
        }
        return children;
    }
}
