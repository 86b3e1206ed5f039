package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * A filter: of map entries, or of experiment nodes by the bucket ranges they cover.
 */
public interface EntryFilter {
    /**
     * Null by default: the filter has no ranges.
     */
    default EntryFilter.RangeSet getRangeSet() { return null; }
    /**
     * Keeps every entry unless overridden.
     */
    default boolean accept(Map.Entry<String,Object> entry) { return true; }
    public static interface RangeSet {
        List<Range> getRanges() ;
    }
}
