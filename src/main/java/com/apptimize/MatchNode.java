package com.apptimize;

import java.util.List;

class MatchNode {
    Integer value() { return null; }
    List<ApiObject> collectResults() { return null; }
    Condition2 condition() { return null; }
    void insertPath(List<Condition2> path, List<ApiObject> results, int depth, int generation) {}
    static MatchNode create(List<Condition2> restOfPath, List<ApiObject> results, Condition2 head, int generation) { return null; }
    boolean retainWhere(int generation) { return false; }
    MatchSet children() { return null; }
}
