package com.apptimize;

class IdentityXrMapper extends Converter<ExperimentInfo, ExperimentInfo> {

    public IdentityXrMapper() {
        super(ExperimentInfo.class, null);
    }

    @Override
    protected ExperimentInfo convert(ExperimentInfo info) {
        return info;
    }
}
