package com.apptimize;

/**
 * Base for value suppliers that compute their description once, through Describer.describe(this),
 * when each instance is constructed.
 */
public abstract class DescribedValue<E> implements ValueSupplier<E> {
    public String getDescription() {
        return description;
    }

    /**
     * This initializer runs inside the base constructor, before any subclass constructor assigns
     * its own fields.
     */
    private String description = Describer.describe(this);

    public static int instanceCount = 0;
}
