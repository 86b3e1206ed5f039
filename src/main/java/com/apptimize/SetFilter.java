package com.apptimize;

import java.util.Set;

class SetFilter extends Converter<Object,Object> {
    SetFilter(Set<Long> ids) {
        super(Object.class, null);
    }
    protected Object convert(Object source) { return null; }
    boolean isVerbose() { return false; }
}
