/*
 * Untracks a fragment, then updates its view under the root, records the fragment and refreshes
 * the root with no fragment view, or does both, depending on the tracker's state.
 */
package com.apptimize;

import android.view.View;

class FragmentRunnable extends BaseRunnable  {
     final ActivityTracker tracker;
     final Object fragment;
     final View root;
     final Integer pageAdapterPosition;

    FragmentRunnable(ActivityTracker tracker, Object fragment, View root,  Integer pageAdapterPosition) {
        this.tracker = tracker;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        tracker.fragmentTracker.untrack(fragment);

        // find the status of this fragment
        Boolean attached = tracker.fragmentStates.get(fragment);

        // if eager then just apply assuming attached, otherwise
        // only apply if marked attached
        if(!tracker.eager || (attached != null && attached)) {
            // Reached when the tracker is not eager, or when it is eager and the fragment is
            // marked attached; a missing state counts as not attached.
            View fragmentView = tracker.findFragmentView(fragment, root, pageAdapterPosition);
            tracker.updateView(fragmentView, root);

            // With mode 0 the fragment is not recorded; any other mode falls through to record it
            // and update the root again with a null view.
            if (ActivityTracker.mode == 0) {
                return;
            }
        }

        // Also reached whenever the condition above fails, so an eager tracker with an unattached
        // fragment is only recorded.
        tracker.recordFragment(fragment, pageAdapterPosition);
        tracker.updateView(null, root);
    }
}
