package com.apptimize;

import android.content.Context;
import java.util.concurrent.ThreadPoolExecutor;

class SqliteEventStore implements EventStore {
    SqliteEventStore(Context context, StoreKey storeKey, ThreadPoolExecutor executor) {
    }
    public EventStore.Database getDatabase() { return null; }
}
