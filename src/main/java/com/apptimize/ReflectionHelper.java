package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds a view class's accessors of a value type by name: readers without parameters returning the
 * type, writers taking one parameter of the type.
 */
class ReflectionHelper {
    static Method[] findMethods(Class<?> type, Class<?> valueType, String... names) {
        List<String> wanted = Arrays.asList(names);
        List<Method> found = new ArrayList<>();
        // getMethods sees public methods only, inherited ones included, so a non-public accessor
        // is never found.
        for (Method method : type.getMethods()) {
            if (!wanted.contains(method.getName())) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            // Types must match exactly: a subtype, supertype or boxed form of valueType does not
            // count.
            if ((parameters.length == 0 && method.getReturnType() == valueType)
                    || (parameters.length == 1 && parameters[0] == valueType)) {
                found.add(method);
            }
        }
        return found.toArray(new Method[0]);
    }
}
