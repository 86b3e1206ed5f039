/*
 * create makes the node for the first step and inserts the rest of the path below it. insertPath
 * adds the results at the node where the path ends and otherwise passes the path, with the same
 * depth, to the children set. Each insert carries a generation number, and a node reached with a
 * newer one clears its results first, so a new pass replaces results instead of adding to them.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree of enrolled view paths: the step, the results for the view at its end, and the steps below.
 */
class MatchNode {
    private final Condition2 condition;
    private final List<ApiObject> results = new ArrayList<>();
    private final MatchSet children = MatchSet.empty();
    private int generation;

    private MatchNode(Condition2 condition, int generation) {
        this.condition = condition;
        this.generation = generation;
    }

    static MatchNode create(List<Condition2> restOfPath, List<ApiObject> results, Condition2 head, int generation) {
        MatchNode node = new MatchNode(head, generation);
        node.insertPath(restOfPath, results, 0, generation);
        return node;
    }

    void insertPath(List<Condition2> path, List<ApiObject> results, int depth, int generation) {
        // Example: a node at generation 3 reached with 4 drops its results and takes 4; a second
        // insert with 4 then adds to them.
        if (this.generation != generation) {
            this.results.clear();
            this.generation = generation;
        }
        // A depth equal to the path's size means the path ends at this node.
        if (depth == path.size()) {
            this.results.addAll(results);
        } else {
            children.insertPath(path, results, depth, generation);
        }
    }

    /**
     * True only when the latest insert that reached this node used the given generation.
     */
    boolean retainWhere(int generation) {
        return this.generation == generation;
    }

    Integer value() {
        return generation;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes reach this node.
     */
    List<ApiObject> collectResults() {
        return results;
    }

    Condition2 condition() {
        return condition;
    }

    MatchSet children() {
        return children;
    }
}
