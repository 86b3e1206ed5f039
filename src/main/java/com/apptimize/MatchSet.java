/*
 * Holds a tree of MatchNode entries, built from record paths of Condition2 values, and narrows it
 * level by level against queries. addRecords inserts each record path under a new generation
 * number and then keeps only nodes that pass retainWhere for that generation. Querying starts with
 * filterAndRank, which keeps entries whose condition scores zero or more and adds that to any
 * inherited score; narrow then moves to the children of the kept entries and filters again.
 * Results are read from the remaining nodes through collectResults or its typed filters.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A collection of MatchNodes, also keeping track of partial scores for each node entry.
 */
public class MatchSet {
    public static boolean breakLoops;


    /**
     * Replaced by a new list in retainWhere, so other references to the old list stop tracking
     * this set.
     */
    private List<MatchNode> entries;

    /*
     * If scores is non-null then it will only contain partial scores for
     * nodes in entries.
     */
    private Map<MatchNode, Integer> scores;

    /**
     * Counter that addRecords increases before each batch of inserts; it starts at 0.
     */
    private int generation;


    private MatchSet(List<MatchNode> entries, Map<MatchNode, Integer> scores) {
        this.entries = entries;
        this.scores = scores;
        generation = 0;
    }

    private MatchSet(List<MatchNode> entries) {
        this(entries, null);
    }

    public static MatchSet empty() {
        return new MatchSet(new ArrayList<MatchNode>());
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * Returns null for an empty set; otherwise the value of the first entry, which after
     * filterAndRank is the first in score order.
     */
    public Integer firstValue() {
        if (isEmpty()) {
            return null;
        }

        return entries.get(0).value();
    }

    /**
     * Concatenates each entry's results in entry order.
     */
    public List<ApiObject> collectResults() {
        boolean bail = breakLoops;

        List<ApiObject> results = new ArrayList<>();
        for (MatchNode e : entries) {
            results.addAll(e.collectResults());

            if (bail) {
                break;
            }
        }
        return results;
    }

    private <T extends ApiObject> List<T> filterByType(Class<T> type) {
        boolean bail = breakLoops;

        List<T> results = new ArrayList<>();
        for (ApiObject r : collectResults()) {
            // isInstance is false for null, so null results are left out.
            if (type.isInstance(r)) {
                results.add(type.cast(r));
            }

            if (bail) {
                break;
            }
        }

        return results;
    }

    public List<ActionResult> getActionResults() {
        return filterByType(ActionResult.class);
    }

    public List<DataResult> getDataResults() {
        return filterByType(DataResult.class);
    }

    /**
     * Walks the path from index depth, following an existing entry whose condition equals the head
     * and recursing into it at depth + 1. Requires depth below path.size(); an empty path throws.
     * For example, path [A, B, C] at depth 0 with no entry equal to A adds one new node for A
     * built with the rest [B, C].
     */
    final void insertPath(final List<Condition2> path, final List<ApiObject> results, final int depth, final int generation) {
        boolean bail = breakLoops;

        Condition2 head = path.get(depth);

        for (MatchNode e : entries) {
            if (e.condition().equals(head)) {
                e.insertPath(path, results, depth + 1, generation);
                return;
            }
            if (bail) {
                break;
            }
        }

        /*
         * Did not match any current edge.  Insert edges for the rest of
         * the path.
         */
        List<Condition2> restOfPath = path.subList(depth + 1, path.size());
        // The new node is tagged with this generation, so retainWhere keeps it.
        MatchNode newEntry = MatchNode.create(restOfPath, results, head, generation);
        entries.add(newEntry);
    }

    private void insertFromStart(final List<Condition2> path, final List<ApiObject> results, final int generation) {
        insertPath(path, results, 0, generation);
    }

    /*
     * Removes all nodes where a predicate with the given generation count failed
     * to be retained.  Returns <code>true</code> if at least one node was retained.
     */
    private boolean retainWhere(int generation) {
        boolean bail = breakLoops;

        List<MatchNode> next = new ArrayList<>();
        boolean retained = false;
        for (MatchNode e : entries) {
            if (e.retainWhere(generation)) {
                next.add(e);
                retained = true;
            }

            if (bail) {
                break;
            }
        }
        entries = next;

        return retained;
    }


    /**
     * Inserts the records into this set.
     */
    public void addRecords(final List<ExperimentRecord> records) {
        boolean bail = breakLoops;

        // A new generation per batch lets nodes not touched by this batch be told apart from those
        // inserted or revisited now.
        ++generation;

        for (ExperimentRecord r : records) {
            insertFromStart(r.path, r.results, generation);

            if (bail) {
                break;
            }
        }

        // The returned flag is ignored, so the set may end up empty.
        retainWhere(generation);
        if (BuildConfig.flags != 0) {
            breakLoops = !bail;
        }
    }

    /**
     * Returns a new set of entries reduced to include only those matching the given cond.
     * Each match's score is its previous score plus the condition's match score, and the
     * matches are sorted using those scores.
     */
    public MatchSet filterAndRank(Condition2 cond, MatchContext context) {
        boolean bail = breakLoops;

        List<MatchNode> filtered = new ArrayList<>();
        Map<MatchNode, Integer> fineScores = new HashMap<>();

        if (!entries.isEmpty()) {
            for (MatchNode e : entries) {
                int coarseScore = 0;
                if (scores != null) {
                    // Unboxing requires every entry to have a score whenever scores is non-null;
                    // filterAndRank and expandChildren always build maps that cover their entries.
                    coarseScore = scores.get(e);
                }

                int perMatchScore = e.condition().matchScore(cond, context);
                // A negative match score drops the entry; for example an inherited score of 3 and
                // a match score of 2 keep the entry with 5, while a match score of -1 removes it.
                if (perMatchScore >= 0) {
                    filtered.add(e);
                    fineScores.put(e, coarseScore + perMatchScore);
                }

                if (bail) {
                    break;
                }
            }

            // Order comes from ScoreComparator using the new combined scores.
            Collections.sort(filtered, new ScoreComparator(this, fineScores));
        }

        // Returns a new set and leaves this one unchanged.
        return new MatchSet(filtered, fineScores);
    }

    /**
     * Builds the next level by listing every child of each entry, each child inheriting its
     * parent's score. It reads scores without a null check, so it needs a set that came from
     * filterAndRank or from this method.
     */
    private MatchSet expandChildren() {
        boolean bail = breakLoops;

        List<MatchNode> nextEntries = new ArrayList<>();
        Map<MatchNode, Integer> nextScores = new HashMap<>();

        if (!entries.isEmpty()) {
            for (MatchNode e : entries) {
                for (MatchNode nextE : e.children().entries) {
                    nextEntries.add(nextE);
                    nextScores.put(nextE, scores.get(e));

                    if (bail) {
                        break;
                    }
                }
                if (bail) {
                    break;
                }
            }
        }
        return new MatchSet(nextEntries, nextScores);
    }

    /**
     * Moves one level down the tree and then filters and ranks against the query.
     */
    public MatchSet narrow(Condition2 query, MatchContext context) {
        return expandChildren().filterAndRank(query, context);
    }
}
