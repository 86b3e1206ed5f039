/*
 * Converter for ExperimentInfo that returns each input as is, with null passed to the base as
 * default.
 */
package com.apptimize;

class IdentityExperimentInfoMapper extends Converter<ExperimentInfo, ExperimentInfo> {

    public IdentityExperimentInfoMapper() {
        super(ExperimentInfo.class, null);
    }

    @Override
    protected ExperimentInfo convert(ExperimentInfo info) {
        return info;
    }
}
