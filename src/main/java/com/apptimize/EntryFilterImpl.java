package com.apptimize;

/**
 * The filter that keeps every entry.
 */
class EntryFilterImpl implements EntryFilter {
}
