/*
 * Fetches all change builders from the tracker's source and validates them. It then saves them to
 * the store and, if requested, posts a ListRefreshCallback built from this task to the tracker's
 * dispatcher.
 */
package com.apptimize;

import java.util.List;

class ListRefreshTask extends BaseRunnable {
    private static final String message;
    final ActivityTracker tracker;
    final boolean applyImmediately;

    static {
        // the text is stored XOR-encoded and decoded on class load
        char[] chars = "".toCharArray();
        int[] key = {52, 54, 101, 43, 99};
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key[i % 5];
        }
        message = new String(chars).intern();
    }

    
    ListRefreshTask(final ActivityTracker tracker, boolean applyImmediately) {
        this.tracker = tracker;
        this.applyImmediately = applyImmediately;
    }
    
    @Override
    public void run() {
        List<ChangeData.Builder> actions = tracker.source.fetchAll();

        // An invalid list is logged and dropped: nothing is saved and no callback is posted.
        if (!tracker.validator.isValid(actions)) {
            Logger.debug(ActivityTracker.TAG, message);

            return;
        }

        tracker.store.save(actions);

        // Posting comes after the save, so the list is already stored when the callback is queued.
        if (applyImmediately) {
            
            // dispatch the callback
            tracker.dispatcher.post(new ListRefreshCallback(this));
        }
    }
}
