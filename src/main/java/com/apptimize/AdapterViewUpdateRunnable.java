/*
 * Wraps one adapter view node, paired with its updater, so that running this task calls the node's
 * apply method.
 */
package com.apptimize;

class AdapterViewUpdateRunnable extends BaseRunnable  {
     final AdapterViewUpdater owner;
     final AdapterViewNode adapterViewNode;

    AdapterViewUpdateRunnable(final AdapterViewUpdater owner, final AdapterViewNode adapterViewNode) {
        this.owner = owner;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        adapterViewNode.apply();
    }
}
