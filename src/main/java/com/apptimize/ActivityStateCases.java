/*
 * Maps each ActivityState ordinal to a case number: FOREGROUND 1, LEAVING 2, BACKGROUND 3.
 */
package com.apptimize;


class ActivityStateCases {
    static int[] byOrdinal = new int[ActivityState.values().length];

    static {
        byOrdinal[ActivityState.FOREGROUND.ordinal()] = 1;
        byOrdinal[ActivityState.LEAVING.ordinal()] = 2;
        byOrdinal[ActivityState.BACKGROUND.ordinal()] = 3;
    }
}
