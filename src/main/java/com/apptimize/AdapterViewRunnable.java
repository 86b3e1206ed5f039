/*
 * Wraps one adapter view node so that running this task calls the node's apply method.
 */
package com.apptimize;

class AdapterViewRunnable extends BaseRunnable  {
     final AdapterViewOwner owner;
     final AdapterViewNode adapterViewNode;

    AdapterViewRunnable(AdapterViewOwner owner, AdapterViewNode node) {
        this.owner = owner;
        this.adapterViewNode = node;
    }

    @Override
    public void run() {
        adapterViewNode.apply();
    }
}
