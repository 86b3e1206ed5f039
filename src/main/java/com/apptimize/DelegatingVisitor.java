/*
 * Wraps a delegate visitor so that for each node every added converter first takes the node's
 * value, the delegate then decides, and the children are walked through this same visitor only
 * when the delegate accepted. On the way out each converter gets back its value from before the
 * node, so a node's value holds only for its own subtree and its siblings never see it.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the experiment tree: each node first updates the added converters, then goes to the delegate,
 * and its children are walked when the delegate accepts it.
 */
class DelegatingVisitor implements ConfigValueVisitor {
    private final ConfigValueVisitor delegate;
    private final List<Converter<?, ?>> converters = new ArrayList<>();

    DelegatingVisitor(ConfigValueVisitor delegate) {
        this.delegate = delegate;
    }

    DelegatingVisitor add(Converter<?, ?> converter) {
        converters.add(converter);
        return this;
    }

    private Object[] enter(NodeFilter node) {
        // Each converter's prior value is kept at the converter's index, which is how walk matches
        // them up again.
        Object[] previous = new Object[converters.size()];
        for (int i = 0; i < previous.length; i++) {
            previous[i] = converters.get(i).enter(node);
        }
        return previous;
    }

    private boolean walk(NodeFilter node, Object[] previous, boolean accepted) {
        try {
            if (accepted) {
                for (NodeFilter child : node.getChildren()) {
                    // matches dispatches back into one of this visitor's accept overloads, so the
                    // walk recurses through the tree.
                    child.matches(this);
                }
            }
            return accepted;
        } finally {
            // Restores in reverse order, even when a child throws; if one converter was added
            // twice, the value it held before the first entry is the one left.
            for (int i = previous.length - 1; i >= 0; i--) {
                converters.get(i).leave(previous[i]);
            }
        }
    }

    /**
     * Converters are entered before the delegate runs, so the delegate reads values that already
     * include this node.
     */
    public boolean accept(Experiment o) { Object[] p = enter(o); return walk(o, p, delegate.accept(o)); }
    public boolean accept(ConfigGroup o) { Object[] p = enter(o); return walk(o, p, delegate.accept(o)); }
    public boolean accept(Flags o) { Object[] p = enter(o); return walk(o, p, delegate.accept(o)); }
    public boolean accept(ExperimentConfig o) { Object[] p = enter(o); return walk(o, p, delegate.accept(o)); }
    public boolean accept(ExperimentInfo o) { Object[] p = enter(o); return walk(o, p, delegate.accept(o)); }
    public boolean accept(Experiment2 o) { Object[] p = enter(o); return walk(o, p, delegate.accept(o)); }
    public boolean accept(Condition3 o) { Object[] p = enter(o); return walk(o, p, delegate.accept(o)); }
    public boolean accept(DeviceEvent o) { Object[] p = enter(o); return walk(o, p, delegate.accept(o)); }
}
