package com.apptimize;


class ActivityStateCases {
    static int[] byOrdinal;
}
