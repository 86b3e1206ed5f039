/*
 * Static helpers for Android views: finding the root view of an activity, dialog or popup window,
 * reading a root view's position on screen, and testing visibility. A log prefix is built once at
 * class load by the private XOR routine.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.widget.PopupWindow;

public class ViewUtils {
    private static final String TAG = ViewUtils.class.getSimpleName();

    private static final String prefix = decode("");

    public static int counter = 0;

    public static View getActivityRoot(Activity activity) {
        return activity.getWindow().getDecorView().getRootView();
    }

    /**
     * Only Dialog and PopupWindow are recognized. Any other object, null included, is logged at
     * debug level and null is returned, so callers must check the result.
     */
    public static View findRootView(Object possiblePopup) {
        if (possiblePopup instanceof Dialog)
        {
            return ((Dialog)possiblePopup).getWindow().getDecorView().getRootView();
        } else if (possiblePopup instanceof PopupWindow)
        {
            return ((PopupWindow)possiblePopup).getContentView().getRootView();
        }

        Logger.debug(TAG, prefix + possiblePopup);
        return null;
    }

    public static Point getWindowOffset(View view) {
        // Only a root view reports its screen position; any child view yields (0, 0). For example,
        // a decor view at screen location (0, 63) gives Point(0, 63), while a button inside it
        // gives Point(0, 0).
        if (view == view.getRootView())
        {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return new Point(location[0], location[1]);
        }

        return new Point(0, 0);
    }

    public static boolean isInvisible(View view) {
        // INVISIBLE and GONE both count as invisible. Only the view's own flag is read, so a
        // VISIBLE view inside a hidden parent returns false.
        return (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE);
    }

    // Reverses the XOR obfuscation of the string constant.
    private static String decode(String encoded) {
        // Keys cycle 81, 50, 79, 13, 57 by index modulo 5, e.g. index 4 gives key 57 and index 5
        // wraps back to 81.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
