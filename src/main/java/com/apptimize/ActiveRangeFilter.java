/*
 * Decides whether the last result held by the attached KeyedVisitor falls inside any range of an
 * EntryFilter's range set, answering through the Converter base, which is given a default of true.
 */
package com.apptimize;

class ActiveRangeFilter extends Converter<EntryFilter, Boolean> {
    private KeyedVisitor bucket;

    public ActiveRangeFilter() {
        super(EntryFilter.class, true);
    }

    @Override
    protected Boolean convert(EntryFilter filter) {
        boolean breakLoops = FlowFlags.breakLoops;
        final boolean inProgress = getDefault();
        for(Range r: filter.getRangeSet().getRanges()) {
            // Ranges are half-open: for start 10 and end 20, a value of 10 matches and 20 does
            // not; an empty range set gives false.
            if(inProgress && KeyedVisitor.accessLastResult(bucket).intValue() >= r.getStart() && KeyedVisitor.accessLastResult(bucket).intValue() < r.getEnd()) {
                return true;
            }
            if (breakLoops) {
                break;
            }
        }
        return false;
    }

    /**
     * The bucket is assigned only here, so it has to be set before convert reads it.
     */
    static KeyedVisitor setBucket(ActiveRangeFilter filter, KeyedVisitor bucket) {
        filter.bucket = bucket;
        return bucket;
    }
}
