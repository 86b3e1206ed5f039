/*
 * Builds path steps from a view's class name, a kind and an optional index, and scores how well
 * one step matches another. A Step's fields are final; withIndex returns a changed copy.
 * matchScore returns -1 for no match and a higher number for a closer one, while equals requires
 * all three fields to agree. toJson writes the fields under the keys in the array below.
 */
package com.apptimize;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the path step of a view: its class, the kind of step and its index in the parent.
 */
class PathFactory {
    /**
     * The JSON keys for class name, kind and index, in that order.
     */
    private static final String[] keys = {"", "", ""};

    static Condition2 create(Class<?> viewClass, String kind, Integer index) {
        return new Step(viewClass.getName(), kind, index);
    }

    static final class Step extends Condition2 {
        final String className;
        final String kind;
        final Integer index;

        Step(String className, String kind, Integer index) {
            this.className = className;
            this.kind = kind;
            this.index = index;
        }

        /**
         * Returns a copy with the new index; this step stays unchanged.
         */
        Step withIndex(Integer newIndex) {
            return new Step(className, kind, newIndex);
        }

        // a step without an index matches any position; one with an index scores higher
        @Override
        public int matchScore(Condition2 other, MatchContext context) {
            if (!(other instanceof Step)) {
                return -1;
            }
            Step step = (Step) other;
            // Class name and kind must both agree; Objects.equals lets either kind be null.
            if (!className.equals(step.className) || !Objects.equals(kind, step.kind)) {
                return -1;
            }
            // Example: an unindexed step scored against one at index 2 gives 1; a step at index 2
            // against index 2 gives 2, against index 3 gives -1.
            if (index == null) {
                return 1;
            }
            return index.equals(step.index) ? 2 : -1;
        }

        @Override
        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(keys[0], className);
            json.put(keys[1], kind);
            // putOpt skips a null index, so an unindexed step's JSON has no third key.
            json.putOpt(keys[2], index);
            return json;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Step)) {
                return false;
            }
            Step step = (Step) o;
            // Unlike matchScore, equals also needs the index to agree, so an unindexed step never
            // equals an indexed one; hashCode uses the same three fields.
            return className.equals(step.className) && Objects.equals(kind, step.kind) && Objects.equals(index, step.index);
        }

        @Override
        public int hashCode() {
            return Objects.hash(className, kind, index);
        }
    }
}
