/*
 * Defers applying a view listener node: running this task calls the node's apply method.
 */
package com.apptimize;

class NodeRunnable extends BaseRunnable {
    final NodeOwner owner;
    final ViewListener node;

    NodeRunnable(final NodeOwner owner, final ViewListener node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        node.apply();
    }
}
