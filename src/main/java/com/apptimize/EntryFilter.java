package com.apptimize;

import java.util.List;
import java.util.Map;

public interface EntryFilter {
    default EntryFilter.RangeSet getRangeSet() { return null; }
    default boolean accept(Map.Entry<String,Object> entry) { return false; }
    public static interface RangeSet {
        List<Range> getRanges() ;
    }
}
