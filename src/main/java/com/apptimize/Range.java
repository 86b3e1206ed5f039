package com.apptimize;

/** A range of bucket values: start included, end excluded. */
public class Range {
    private final int start;
    private final int end;

    /**
     * A value v is in the range when start <= v < end, e.g. Range(0, 50) holds 0 to 49; start ==
     * end holds none.
     */
    Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
