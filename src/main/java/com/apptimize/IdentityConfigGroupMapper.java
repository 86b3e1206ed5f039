/*
 * Converter for ConfigGroup that returns its input unchanged, with null passed to the base as
 * default.
 */
package com.apptimize;

class IdentityConfigGroupMapper extends Converter<ConfigGroup, ConfigGroup> {

    public IdentityConfigGroupMapper() {
        super(ConfigGroup.class, null);
    }

    @Override
    protected ConfigGroup convert(ConfigGroup group) {
        return group;
    }
}
