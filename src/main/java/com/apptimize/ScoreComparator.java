package com.apptimize;

import java.util.Comparator;
import java.util.Map;

class ScoreComparator implements Comparator<MatchNode> {
    ScoreComparator(MatchSet owner, Map<MatchNode,Integer> scores) {
    }
    public int compare(MatchNode a, MatchNode b) { return 0; }
}
