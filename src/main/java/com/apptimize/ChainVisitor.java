/*
 * Node visitor that first offers its wrapped ConfigValueVisitor to a filter, then offers itself to
 * each child, and returns true as soon as any match succeeds.
 */
package com.apptimize;

public class ChainVisitor extends NodeVisitor {
    private final ConfigValueVisitor target;

    public ChainVisitor(ConfigValueVisitor configValueVisitor) {
        this.target = configValueVisitor;
    }

    @Override
    public boolean visit(NodeFilter nodeFilter) {
        boolean flag = RuntimeFlags.controlFlag;
        if (nodeFilter.matches(this.target)) {
            return true;
        }
        // Children are matched with this visitor, not the target, so the check recurses down the
        // tree. A nonzero RuntimeFlags.controlFlag stops the loop after the first child.
        for (NodeFilter child : nodeFilter.getChildren()) {
            if (child.matches(this)) {
                return true;
            }
            if (flag) {
                break;
            }
        }
        return false;
    }
}
