package com.apptimize;


class FragmentOwner {
    ActivityTracker tracker;
}
