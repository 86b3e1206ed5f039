/*
 * Compares nodes by the scores a caller-supplied map holds for them.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders matches by score, best first.
 */
class ScoreComparator implements Comparator<MatchNode> {
    private final Map<MatchNode, Integer> scores;

    ScoreComparator(MatchSet owner, Map<MatchNode, Integer> scores) {
        this.scores = scores;
    }

    @Override
    public int compare(MatchNode a, MatchNode b) {
        // The arguments are swapped so higher scores come first; a node missing from the map
        // unboxes null and throws.
        return Integer.compare(scores.get(b), scores.get(a));
    }
}
