package com.apptimize;

/**
 * A variable that the app declares with its name, type and default value; the SDK gives its value
 * for the device through {@link Apptimize#getVariableValue}. Each declared variable is kept in the
 * {@link VariableRegistry}.
 */
public class ApptimizeVar<T> {
    T defaultValue;
    String name;
    String type;
    String nestedType;

    public ApptimizeVar(String name, String type, String nestedType, T defaultValue) {
        this.name = name;
        this.type = type;
        this.nestedType = nestedType;
        this.defaultValue = defaultValue;
        // Every instance registers itself as it is built; the fields are set first, so the
        // registry sees them filled.
        VariableRegistry.register(this);
    }
}
