/*
 * Static accessors for an ApptimizeVar's default value, name, type and nested type, plus its
 * qualified name.
 */
package com.apptimize;

public class ApptimizeVarUtils {

    public static <T> T getDefaultValue(final ApptimizeVar<T> variable) {
        return variable.defaultValue;
    }

    public static String getName(final ApptimizeVar<?> variable) {
        return variable.name;
    }

    public static String getType(final ApptimizeVar<?> variable) {
        return variable.type;
    }

    public static String getNestedType(final ApptimizeVar<?> variable) {
        return variable.nestedType;
    }

    /**
     * The type, nested type and name are combined by Experiment2.qualifiedName, so the result has
     * whatever format that method builds.
     */
    public static String getQualifiedName(final ApptimizeVar<?> variable) {
        return Experiment2.qualifiedName(variable.type, variable.nestedType, variable.name);
    }
}
