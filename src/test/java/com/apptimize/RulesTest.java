/*
 * Exercises experiment parsing, targeting-rule evaluation and remote-config value events, all read
 * from JSON. The helper seq hands out values in the order the parser asks for them, so each test
 * lists field values in read order. rule and composite turn those lists into parsed
 * RuleConditions, and bucket supplies user attributes over a fixed device context. Rule results
 * are three-valued: TRUE, FALSE, or null when the rule can't tell.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Experiments and their targeting rules, and value events from remote config. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    // Every JSON key of the code is the hidden "", so one object answers the code's lookups in the order it makes them.
    static JSONObject seq(final Object... values) {
        // One counter, next, is shared by opt, get and isNull, and each ignores the name. Any
        // lookup of any kind uses up the next value, so an isNull check followed by a get reads
        // two slots.
        return new JSONObject() {
            int next;

            @Override
            public Object opt(String name) {
                // Once the values run out, every later field reads as absent, so trailing optional
                // fields can be left off.
                return next < values.length ? values[next++] : null;
            }

            @Override
            public Object get(String name) throws JSONException {
                Object value = opt(name);
                if (value == null) {
                    // A null slot read through get throws, as a missing key does in JSONObject, so
                    // a null in a required position makes parsing fail.
                    throw new JSONException(name);
                }
                return value;
            }

            @Override
            public boolean isNull(String name) {
                Object value = opt(name);
                // Both a null slot and JSONObject.NULL count as null here.
                return value == null || value == JSONObject.NULL;
            }
        };
    }

    static JSONArray array(Object... values) {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            array.put(value);
        }
        return array;
    }

    // sources in parse order: constant, property, number property, context, key
    static RuleCondition rule(String source, String name, String operator, Object... operand) {
        List<String> kinds = Arrays.asList("constant", "property", "number", "context", "key");
        // The first five slots are the sources, the sixth is the operator, and operand values
        // follow. An unknown source gives indexOf -1, which throws ArrayIndexOutOfBoundsException.
        Object[] values = new Object[6 + operand.length];
        values[kinds.indexOf(source)] = name;
        values[5] = operator;
        // Example: rule("number", "age", "GREATER_THAN", 1, "18") yields [null, null, "age", null,
        // null, "GREATER_THAN", 1, "18"].
        System.arraycopy(operand, 0, values, 6, operand.length);
        return RuleCondition.parse(seq(values), null);
    }

    static JSONObject eq(String property, Object value) {
        // Returns unparsed JSON, so the composite's parser reads it as an operand with a property
        // source and EQUALS.
        return seq(null, property, null, null, null, "EQUALS", 1, value);
    }

    static RuleCondition composite(String operator, JSONObject... operands) {
        // All five sources are null, and the operands go in as one JSONArray; the cast spreads
        // them as separate elements.
        return RuleCondition.parse(seq(null, null, null, null, null, operator, array((Object[]) operands)), null);
    }

    static Bucket bucket(Object... pairs) {
        Map<String, Object> user = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            // Pairs are name then value; an odd count throws on pairs[i + 1].
            user.put((String) pairs[i], pairs[i + 1]);
        }
        Map<String, Object> device = new HashMap<>();
        // The context rule test below compares against this "os" value.
        device.put("os", "14.1");
        return new Bucket("u", "a", user, device, new HashMap<String, Object>(), 0L, -1);
    }

    @Test
    public void parsesExperimentAndEvaluatesItsTargeting() throws Exception {
        JSONObject flag = seq(null, null, "color", false, "red");
        JSONObject variant = seq(null, array(flag), 3L, 11L, "k", "E", "V", 12L);
        JSONObject allocation = seq(array(array(0, 100)), array(variant), null, null);
        JSONObject config = seq(null, null, null, array(allocation));
        // The first value, 4, is the accepted metadata format; seq(3) is refused in
        // propertyChecksAndBadRules.
        Experiment experiment = Experiment.fromJson(seq(4, "exp", 7, null, array("n1"), array(eq("country", "de")),
                null, array(config), null, null, null), null);

        assertEquals(7, experiment.getRevision());
        assertEquals(Arrays.asList("n1"), experiment.getNames());
        RuleCondition rule = experiment.getTargeting().get(0);
        // "DE" equals "de", so text equality here ignores case.
        assertEquals(Boolean.TRUE, rule.evaluate(bucket("country", "DE")));
        assertEquals(Boolean.FALSE, rule.evaluate(bucket("country", "fr")));
        // The bucket has no country attribute, so the rule can't tell.
        assertNull(rule.evaluate(bucket()));

        // The variant is looked up by 12L, the last value its seq supplies.
        ExperimentInfo info = experiment.getVariant(12L);
        assertEquals("k", info.getKey());
        assertEquals(Long.valueOf(11L), info.getExperimentId());
        assertEquals("red", ((NamedJsonAttribute) info.getAttributes().get(0)).getValue());
        assertEquals(Arrays.asList(info), experiment.getVariants());
        Range range = ((Experiment2) experiment.getChildren().get(0).getChildren().get(0)).getRangeSet()
                .getRanges().get(0);
        // The allocation's range [0, 100] spans 100.
        assertEquals(100, range.getEnd() - range.getStart());

        // every key is "": the written JSON keeps the last field, the variant configs
        JSONArray written = (JSONArray) experiment.toJson().opt("");
        assertEquals(1, written.length());
        assertEquals(1, ((JSONArray) written.getJSONObject(0).opt("")).length());
    }

    @Test
    public void simpleOperatorsCompareNumbersTextAndPatterns() {
        Bucket b = bucket("age", "21", "n", 21, "name", "Alice", "on", true);
        // A number source reads the text "21" as a number and compares it with "18" numerically.
        assertEquals(Boolean.TRUE, rule("number", "age", "GREATER_THAN", 1, "18").evaluate(b));
        assertEquals(Boolean.FALSE, rule("number", "age", "LESS_OR_EQUAL", 1, 20).evaluate(b));
        assertEquals(Boolean.TRUE, rule("number", "age", "GREATER_OR_EQUAL", 1, 21).evaluate(b));
        // The integer 21 equals the text "21.0" because both compare as numbers.
        assertEquals(Boolean.TRUE, rule("property", "n", "EQUALS", 1, "21.0").evaluate(b));
        assertEquals(Boolean.TRUE, rule("property", "n", "NOT_EQUALS", 1, 22).evaluate(b));
        assertEquals(Boolean.FALSE, rule("property", "n", "LESS_THAN", 1, 21).evaluate(b));
        // Text against a number, or ordering between texts, can't be decided, so the result is
        // null.
        assertNull(rule("property", "name", "EQUALS", 1, 5).evaluate(b));
        assertNull(rule("property", "name", "GREATER_THAN", 1, "Bob").evaluate(b));
        assertEquals(Boolean.TRUE, rule("property", "name", "NOT_EQUALS", 1, "bob").evaluate(b));
        // "^al.CE$" matches "Alice", so the pattern match ignores case.
        assertEquals(Boolean.TRUE, rule("property", "name", "MATCHES", 1, "^al.CE$").evaluate(b));
        assertEquals(Boolean.FALSE, rule("property", "name", "NOT_MATCHES", 1, "a.*").evaluate(b));
        // An invalid pattern gives null rather than an exception.
        assertNull(rule("property", "name", "MATCHES", 1, "(").evaluate(b));
        assertEquals(Boolean.TRUE, rule("property", "on", "IS_TRUE", (Object) null).evaluate(b));
        // A constant source compares its own name, "x", with "X".
        assertEquals(Boolean.TRUE, rule("constant", "x", "EQUALS", 1, "X").evaluate(b));
        // The context source reads the device map, where "14.1" equals 14.1.
        assertEquals(Boolean.TRUE, rule("context", "os", "EQUALS", 1, 14.1).evaluate(b));
        // a missing value, a number source over text, an unknown operator, no source: can't tell
        assertNull(rule("property", "none", "EQUALS", 1, "x").evaluate(b));
        assertNull(rule("number", "name", "EQUALS", 1, 1).evaluate(b));
        assertNull(rule("property", "name", "SOUNDS_LIKE", "Alice").evaluate(b));
        RuleCondition noSource = RuleCondition.parse(seq(null, null, null, null, null, "EQUALS", 1, "x"), null);
        assertNull(noSource.evaluate(b));
        // and is written without a value
        assertEquals(1, RuleCondition.matchingToJson(Arrays.asList(noSource), b).length());
    }

    @Test
    public void listsSetsAndCompositesCombineThreeWays() {
        Bucket b = bucket("n", 2, "tags", Arrays.asList("a", "b"));
        // IN_LIST is true when any element equals the value; the "x" element doesn't block the
        // match on 2.
        assertEquals(Boolean.TRUE, rule("property", "n", "IN_LIST", array("x", 2)).evaluate(b));
        // "2.0" equals 2, so NOT_IN_LIST is false.
        assertEquals(Boolean.FALSE, rule("property", "n", "NOT_IN_LIST", array("2.0")).evaluate(b));
        // A NULL element with no match leaves the answer open, and a match outweighs the NULL.
        assertNull(rule("property", "n", "IN_LIST", array(JSONObject.NULL, 3)).evaluate(b));
        assertEquals(Boolean.TRUE, rule("property", "n", "IN_LIST", array(JSONObject.NULL, 2)).evaluate(b));
        // INTERSECTS is true when the list attribute and the operand share at least one element,
        // here "b".
        assertEquals(Boolean.TRUE, rule("key", "tags", "INTERSECTS", array("b", "c")).evaluate(b));
        assertEquals(Boolean.FALSE, rule("key", "tags", "INTERSECTS", array(1)).evaluate(b));

        // AND is FALSE once any operand is FALSE, even when another can't tell; TRUE with an
        // undecided operand gives null.
        assertEquals(Boolean.FALSE, composite("AND", eq("none", 3), eq("n", 3)).evaluate(b));
        assertNull(composite("AND", eq("n", 2), eq("none", 3)).evaluate(b));
        // OR is TRUE once any operand is TRUE, despite an undecided one.
        assertEquals(Boolean.TRUE, composite("OR", eq("none", 3), eq("n", 2)).evaluate(b));
        assertEquals(Boolean.FALSE, composite("OR", eq("n", 3), eq("n", 4)).evaluate(b));
        assertEquals(Boolean.TRUE, composite("NOT", eq("n", 3)).evaluate(b));
        // IS_INDETERMINATE turns an undecided operand into TRUE.
        assertEquals(Boolean.TRUE, composite("IS_INDETERMINATE", eq("none", 3)).evaluate(b));
        // NOT with no operand can't tell.
        assertNull(composite("NOT").evaluate(b));
        // an operand that fails to parse (two sources) stays as "can't tell"
        assertEquals(Boolean.FALSE, composite("IS_DETERMINATE", seq("c", "p", null, "x")).evaluate(b));
    }

    @Test
    public void propertyChecksAndBadRules() {
        Bucket b = bucket("set", null, "n", 1);
        // "set" is present with a null value: VALUE_MISSING and HAS_PROPERTY both hold for it.
        assertEquals(Boolean.TRUE, rule("property", null, "VALUE_MISSING", 1, "set").evaluate(b));
        assertEquals(Boolean.TRUE, rule("property", null, "HAS_PROPERTY", 1, "set").evaluate(b));
        assertEquals(Boolean.TRUE, rule("property", null, "VALUE_PRESENT", 1, "n").evaluate(b));
        assertEquals(Boolean.TRUE, rule("property", null, "NO_PROPERTY", 1, "other").evaluate(b));
        // These operators test whether the operand names an operator the parser knows.
        assertEquals(Boolean.TRUE, rule("property", null, "IS_KNOWN_OPERATOR", 1, "INTERSECTS").evaluate(b));
        assertEquals(Boolean.TRUE, rule("property", null, "IS_UNKNOWN_OPERATOR", 1, "UNRECOGNIZED").evaluate(b));
        // A non-text operand names no property, so NO_PROPERTY holds and HAS_PROPERTY doesn't.
        assertEquals(Boolean.TRUE, rule("property", null, "NO_PROPERTY", 1, 5).evaluate(b));
        assertEquals(Boolean.FALSE, rule("property", null, "HAS_PROPERTY", 1, 5).evaluate(b));
        try {
            RuleCondition.parse(seq("c", "p", null, null, null, "EQUALS", 1, "x"), null);
            fail("two sources");
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
        // metadata of another format, without a name or without names is refused
        for (JSONObject bad : Arrays.asList(seq(3), seq(4, ""), seq(4, "exp", 7, null, array()))) {
            try {
                Experiment.fromJson(bad, null);
                fail("bad metadata");
            } catch (DecodeException expected) {
            }
        }
    }

    @Test
    public void remoteConfigBuildsTypedValueEvents() throws Exception {
        Object[] values = {true, 3, 2.5, "blue"};
        // Boolean, Integer, Double and String each map, by position, to the event class at the
        // same index.
        Class<?>[] types = {BooleanValueEvent.class, IntValueEvent.class, DoubleValueEvent.class, StringValueEvent.class};
        for (int i = 0; i < values.length; i++) {
            // The value sits one object deep under the shared key.
            JSONObject entry = new JSONObject().put("", new JSONObject().put("", values[i]));
            ExperimentResult result = EventFactory.buildEvent(RemoteConfig.fromJson(entry));
            Flags event = result.record.getAttributes().get(0);
            // assertSame requires the exact event class, not a subclass.
            assertSame(types[i], event.getClass());
            assertEquals(values[i], ((ValueEvent) event).getValue());
            // With a single key, the event name and the record key both come from that one entry
            // value.
            assertEquals(entry.getString(""), event.getName());
            assertEquals(entry.getString(""), result.record.getKey());
        }

        JSONObject action = new JSONObject().put("", "v");
        JSONObject record = new JSONObject().put("", array(action, action));
        // One experiments array holds one element with two records, and each record holds two
        // actions.
        JSONObject experiments = new JSONObject().put("", array(new JSONObject().put("", array(record, record))));
        ExperimentResult result = EventFactory.buildEvent(RemoteConfig.fromJson(new JSONObject().put("", experiments)));
        List<Flags> events = result.record.getAttributes();
        // Each record becomes one event, so two records give two events.
        assertEquals(2, events.size());
        ExperimentRecord first = ((ExperimentValueEvent) events.get(0)).getValue();
        // The first record's two actions are both collected.
        assertEquals(2, ExperimentRecord.collectActions(Arrays.asList(first)).size());
        assertEquals("v", ((ActionResult) first.results.get(0)).getValue());

        try {
            // An empty object carries no value to type, so parsing throws.
            RemoteConfig.fromJson(new JSONObject().put("", new JSONObject().put("", new JSONObject())));
            fail("no value type");
        } catch (JSONException expected) {
        }
    }
}
