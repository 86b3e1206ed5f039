/*
 * Mutable record for one counter slot: a timestamp and a name, two counts that start at zero, and
 * a SlotEntry array sized by Describer.slotCount whose entries start null.
 */
package com.apptimize;

class CounterSlot {
    long timestamp;
    String name;
    int primaryCount;
    int secondaryCount;
    SlotEntry[] slots;
    final Describer describer;

    CounterSlot(Describer describer, long timestamp, String name) {
        this.describer = describer;
        this.primaryCount = 0;
        this.secondaryCount = 0;
        this.slots = new SlotEntry[Describer.slotCount];
        this.timestamp = timestamp;
        this.name = name;
    }

    /**
     * Joins timestamp, primary count and secondary count with spaces, for example "5 2 0".
     */
    @Override
    public String toString() {
        return "" + this.timestamp + " " + this.primaryCount + " " + this.secondaryCount;
    }
}
