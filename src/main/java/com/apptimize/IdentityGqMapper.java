package com.apptimize;

class IdentityGqMapper extends Converter<ConfigGroup, ConfigGroup> {

    public IdentityGqMapper() {
        super(ConfigGroup.class, null);
    }

    @Override
    protected ConfigGroup convert(ConfigGroup group) {
        return group;
    }
}
