package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * A container is supported by ViewTagScanner when its own class (not ViewGroup) offers a public
 * method that gives a child view's tag as an int.
 */
class ViewGroupChecker {
    /**
     * getMethods includes inherited public methods. So a method declared on any ViewGroup subclass
     * between ViewGroup and the group's own class also counts, provided it takes one View and
     * returns a primitive int.
     */
    static boolean isSupported(ViewGroup group) {
        for (Method method : group.getClass().getMethods()) {
            Class<?> owner = method.getDeclaringClass();
            if (owner != ViewGroup.class && owner != View.class && ViewGroup.class.isAssignableFrom(owner)
                    && method.getReturnType() == Integer.TYPE
                    && method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == View.class) {
                return true;
            }
        }
        return false;
    }
}
