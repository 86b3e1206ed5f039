package com.apptimize;

import java.util.Set;

/**
 * Whether the variant being walked is one of a set of variant ids.
 */
class SetFilter extends Converter<ExperimentInfo, Boolean> {
    private final Set<Long> ids;

    SetFilter(Set<Long> ids) {
        // Converts ExperimentInfo values only.
        super(ExperimentInfo.class, false);
        this.ids = ids;
    }

    @Override
    protected Boolean convert(ExperimentInfo info) {
        // A null id set matches no variant.
        return ids != null && ids.contains(info.getVariantId());
    }

    boolean isVerbose() {
        // A null value counts as false.
        return Boolean.TRUE.equals(getValue());
    }
}
