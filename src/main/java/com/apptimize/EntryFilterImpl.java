package com.apptimize;


class EntryFilterImpl implements EntryFilter {
}
