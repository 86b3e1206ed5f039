/*
 * Holds two pairs of a string and a count in public mutable fields. The constructor sets them
 * together, and callers read or change them directly.
 */
package com.apptimize;

public class StringIntPair
{

    public StringIntPair(String requestedStacks, int requestedCount, String otherStacks, int otherCount)
    {
        this.requestedStacks = requestedStacks;
        this.requestedCount = requestedCount;
        this.otherStacks = otherStacks;
        this.otherCount = otherCount;
    }

    public String requestedStacks;

    public int requestedCount;

    public String otherStacks;

    public int otherCount;
}
