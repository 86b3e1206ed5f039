package com.apptimize;


class ChecksumTracker {
    ChecksumTracker.Source source;
    static interface Source {
        String getPrimary() ;
        String getSecondary() ;
    }
}
