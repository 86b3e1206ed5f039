/*
 * Defers finishing a view listener node: running this task calls the node's finish method.
 */
package com.apptimize;

class NodeFinishRunnable extends BaseRunnable {
    final FinishOwner owner;
    final ViewListener node;

    NodeFinishRunnable(final FinishOwner owner, final ViewListener node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        node.finish();
    }
}
