/*
 * register appends each variable to a per-name list created on first use; the concurrent map and
 * copy-on-write lists let threads register and read at once.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// The variables the app declared, by name.
class VariableRegistry {
    private static final Map<String, List<ApptimizeVar>> variables = new ConcurrentHashMap<>();

    static void register(ApptimizeVar variable) {
        variables.computeIfAbsent(variable.name, name -> new CopyOnWriteArrayList<>()).add(variable);
    }

    static Map<String,List<ApptimizeVar>> getAll() {
        // Returns the live map, not a copy, so later registrations show through.
        return variables;
    }
}
