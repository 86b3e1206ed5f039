/*
 * Parses one JSON rule condition into an operator, a source for the value being tested and an
 * operand, then evaluates it against a bucket with three outcomes: true, false, or null when the
 * result cannot be decided. The operator decides the value type through a static table, and that
 * type fixes the operand's shape: nested conditions for composite operators, a list or set of
 * literals, a single literal, or a property name. Evaluation resolves the left-hand value from the
 * source, coerces numbers and strings where it can, and compares them as numbers, booleans,
 * regexes, case-insensitive strings or version components. Composite conditions recurse into their
 * children and combine the null results with three-valued logic. Conditions that read URL keys can
 * also report expanded URLs, with environment values substituted and a salt query parameter
 * appended.
 */
package com.apptimize;

import lombok.SneakyThrows;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are built only through parse, and no method shown here modifies their fields
 * afterwards.
 */
public class RuleCondition
{
    // Encoded message texts, decoded once when the class is loaded
    private static final String[] texts = {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", ""
    };

    static {
        // Runs once at class load and replaces each entry in place, so every later text(index)
        // call returns the decoded form without decoding again.
        for (int index = 0; index < texts.length; index++)
        {
            texts[index] = decode(texts[index]);
        }
    }

    /**
     * Tag passed to every Logger call in this class.
     */
    static final String logTag = RuleCondition.class.getSimpleName();

    /**
     * Filled by the static block further down; it is declared earlier in the source, so it already
     * exists when that block runs.
     */
    private static final Map<Operator, ValueType> operatorTypes = new HashMap();

    /**
     * Assigned only in the second static block, which runs after the operator table has been
     * filled.
     */
    private static final Pattern versionPattern;

    /**
     * Taken from Operator.fromString during parse and can be UNRECOGNIZED, which typeOf maps to
     * UNTYPED.
     */
    private Operator operator;
    /**
     * Its shape follows valueType: List of RuleCondition for COMPOSITE, List of String, Number or
     * null for LIST, Set of String for SET, a String or Number for SIMPLE and PROPERTY, or a raw
     * JSON value otherwise; null when the JSON had none.
     */
    private Object operand;
    /**
     * Supplies the left-hand value for SIMPLE, LIST and SET conditions; null when the JSON named
     * no source.
     */
    private ValueSource valueSource;
    private ValueType valueType;
    /**
     * Settings given to parse; they are passed to child conditions and to the context-based
     * source.
     */
    private ApptimizeSettings context;

    // Reverses the XOR encoding of the stored texts
    private static String decode(String encoded)
    {
        // Works on a copy of the characters, so the input string is left unchanged.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            // The key repeats every five characters, so characters 0, 5 and 10 share one key.
            // Because XOR is its own inverse, the same loop both encodes and decodes.
            switch (index % 5)
            {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes decoded texts that are equal share one instance.
        return new String(chars).intern();
    }

    /**
     * Reads from the array that the static block has already decoded in place.
     */
    private static String text(int index)
    {
        return texts[index];
    }

    /**
     * Private, so parse is the only path that creates conditions and it checks the source count
     * before calling here.
     */
    private RuleCondition(ValueType valueType, ValueSource valueSource, Operator operator, Object operand, ApptimizeSettings context)
    {
        this.valueType = valueType;
        this.valueSource = valueSource;
        this.operator = operator;
        this.operand = operand;
        this.context = context;
    }

    /**
     * Reads the source, operator and operand from one JSON object, recursing for composite
     * operands. Any failure, including checked JSON exceptions, reaches the caller unchanged
     * through sneakyThrow.
     */
    public static RuleCondition parse(JSONObject conditionJson, ApptimizeSettings context)
    {
        try
        {
            // Each source key present in the JSON overwrites the previous choice; the count check
            // further down then rejects JSON that sets more than one key.
            ValueSource source = null;

            String constant = conditionJson.optString(text(19), null);
            if (null != constant)
            {
                source = new ConstantSource(constant);
            }

            String property = conditionJson.optString(text(9), null);
            if (null != property)
            {
                source = new StringSource(property);
            }

            String numberProperty = conditionJson.optString(text(13), null);
            if (null != numberProperty)
            {
                source = new NumberSource(numberProperty);
            }

            String contextPath = conditionJson.optString(text(7), null);
            if (null != contextPath)
            {
                source = new ContextSource2(contextPath, context);
            }

            String key = conditionJson.optString(text(10), null);
            if (null != key)
            {
                source = new KeySource(key);
            }

            // An operator string that is missing or unknown becomes UNRECOGNIZED, which typeOf
            // maps to UNTYPED, so the operand falls through to the generic branch below.
            Operator operator = parseOperator(conditionJson.optString(text(15)));
            ValueType valueType = typeOf(operator);
            Object operand;

            // With verbose false, each typed branch breaks out of this block once it has set the
            // operand, so exactly one branch assigns it.
            parseOperand:
            {
                if (ValueType.COMPOSITE == valueType)
                {
                    // A missing or non-array value leaves the operand null, and evaluateComposite
                    // then returns null.
                    JSONArray operandsArray = conditionJson.optJSONArray(text(20));
                    readOperands:
                    {
                        if (null == operandsArray)
                        {
                            operand = null;

                            if (!verbose) break readOperands;
                            BuildConfig.counter++;
                        }

                        List<RuleCondition> operands = new ArrayList<>();
                        // Each child is parsed recursively with the same settings. The loop visits
                        // every element while verbose is false.
                        for (int i = 0; i != operandsArray.length(); ++i)
                        {
                            try
                            {
                                operands.add(parse(operandsArray.getJSONObject(i), context));
                            }
                            catch (Exception e)
                            {
                                // A child that fails to parse is kept as a null placeholder, so
                                // indexes still line up and composite evaluation treats it as
                                // undecided.
                                operands.add(null);
                            }

                            if (verbose) break;
                        }

                        // Wrapped as unmodifiable so callers of toJson and evaluate cannot change
                        // the stored operands.
                        operand = Collections.unmodifiableList(operands);
                    }

                    if (!verbose) break parseOperand;
                }

                // List items are kept as they are only when they are strings or numbers; JSON
                // nulls and any other type become null entries, which make evaluateList return
                // null unless a match is found.
                if (ValueType.LIST == valueType)
                {
                    JSONArray operandsArray = conditionJson.optJSONArray(text(17));
                    readOperands:
                    {
                        if (null == operandsArray)
                        {
                            operand = null;

                            if (!verbose) break readOperands;
                        }

                        List<Object> operands = new ArrayList<>();
                        for (int i = 0; i != operandsArray.length(); ++i)
                        {
                            addOperand:
                            {
                                if (operandsArray.isNull(i))
                                {
                                    operands.add(null);

                                    if (!verbose) break addOperand;
                                }

                                Object operandValue = operandsArray.get(i);
                                if (operandValue instanceof String || operandValue instanceof Number)
                                {
                                    operands.add(operandsArray.get(i));

                                    if (!verbose) break addOperand;
                                }

                                operands.add(null);
                            }

                            if (verbose) break;
                        }

                        operand = Collections.unmodifiableList(operands);
                    }

                    if (!verbose) break parseOperand;
                }

                // INTERSECTS is the only operator mapped to SET, so the second test matches the
                // table.
                if ((ValueType.SET == valueType) &&
                    (Operator.INTERSECTS == operator))
                {
                    JSONArray operandsArray = conditionJson.optJSONArray(text(16));
                    readOperands:
                    {
                        if (null == operandsArray)
                        {
                            operand = null;

                            if (!verbose) break readOperands;
                        }

                        Set<String> operands = new HashSet<>();
                        for (int i = 0; i != operandsArray.length(); ++i)
                        {
                            addOperand:
                            {
                                if (operandsArray.isNull(i))
                                {
                                    operands.add(null);

                                    if (!verbose) break addOperand;
                                }

                                Object operandValue = operandsArray.get(i);
                                if (operandValue instanceof String)
                                {
                                    operands.add((String)operandsArray.get(i));

                                    if (!verbose) break addOperand;
                                }

                                // Numbers are stored by their toString form, so JSON 3 is stored
                                // as "3" and is compared as a string against the left-hand set.
                                if (operandValue instanceof Integer || operandValue instanceof Number)
                                {
                                    operands.add(operandsArray.get(i).toString());

                                    if (!verbose) break addOperand;
                                }

                                operands.add(null);
                            }

                            if (verbose) break;
                        }

                        operand = Collections.unmodifiableSet(operands);
                    }

                    if (!verbose) break parseOperand;
                }

                // JSONObject.isNull is true both for an explicit null and for an absent key, so a
                // condition without an operand stops here with a null operand.
                if ((ValueType.SIMPLE == valueType) ||
                    (ValueType.PROPERTY == valueType))
                {
                    if (conditionJson.isNull(text(18)))
                    {
                        operand = null;

                        if (!verbose) break parseOperand;
                    }

                    // JSONObject.get throws when the key is absent; that exception is rethrown by
                    // the catch at the end of parse.
                    operand = conditionJson.get(text(11));

                    // Only strings and numbers are kept. Booleans, objects and arrays become a
                    // null operand.
                    if ((operand instanceof String) || (operand instanceof Number))
                    {
                        break parseOperand;
                    }

                    operand = null;
                    if (!verbose) break parseOperand;
                }

                // Reached for UNTYPED conditions; the raw value from opt is kept whatever its JSON
                // type, or null when absent.
                Logger.info(logTag, text(12));
                operand = conditionJson.opt(text(8));
            }

            // Checked after the operand is parsed, so JSON with two source keys fails even when
            // its operand is well formed.
            if (NullUtils.countNonNull(constant, property, numberProperty, contextPath, key) > 1)
            {
                throw new JSONException(text(14));
            }

            return new RuleCondition(valueType, source, operator, operand, context);
        }
        catch (Throwable thrown)
        {
            // sneakyThrow never returns; writing throw here lets the compiler see that the method
            // ends.
            throw sneakyThrow(thrown);
        }
    }

    @SneakyThrows
    public JSONObject toJson()
    {
        // Builds the inverse of parse: the source writes its own key, then the operator name, then
        // the operand in the form its value type needs.
        JSONObject json = new JSONObject();
        if (null != valueSource)
        {
            valueSource.writeTo(json);
        }

        json.put(text(24), operatorName(operator));

        // A condition without an operand is written with just its source and operator.
        if (null == operand)
        {
            return json;
        }

        if (ValueType.COMPOSITE == valueType)
        {
            JSONArray operandsArray = new JSONArray();
            // Failed child conditions are written as JSON null, keeping their positions in the
            // array.
            for (RuleCondition condition : (List<RuleCondition>)operand)
            {
                if (null == condition)
                {
                    operandsArray.put(JSONObject.NULL);

                    if (!verbose) continue;
                }

                operandsArray.put(condition.toJson());

                if (verbose) break;
            }

            json.put(text(25), operandsArray);

            if (!verbose) return json;
        }

        if (ValueType.LIST == valueType)
        {
            JSONArray operandsArray = new JSONArray();
            for (Object item : (List<Object>)operand)
            {
                operandsArray.put(item);

                if (verbose) break;
            }

            json.put(text(26), operandsArray);

            if (!verbose) return json;
        }

        if (ValueType.SET == valueType)
        {
            JSONArray operandsArray = new JSONArray();
            for (Object item : (Set<Object>)operand)
            {
                operandsArray.put(item);

                if (verbose) break;
            }

            json.put(text(27), operandsArray);

            if (!verbose) return json;
        }

        // Reached for SIMPLE, PROPERTY and UNTYPED operands, which are written as single values.
        json.put(text(23), operand);

        return json;
    }

    /**
     * Serialises every condition in order; a null entry in the list would throw when toJson is
     * called on it.
     */
    public static JSONArray listToJson(List<RuleCondition> conditions)
    {
        JSONArray conditionsArray = new JSONArray();
        for (RuleCondition condition : conditions)
        {
            conditionsArray.put(condition.toJson());

            if (verbose) break;
        }
        return conditionsArray;
    }

    @SneakyThrows
    public JSONObject toJsonFor(Bucket bucket)
    {
        // Only SIMPLE and LIST conditions get a JSON form here; the matchingToJson loop skips the
        // null returned for any other type.
        if ((ValueType.SIMPLE != valueType) &&
            (ValueType.LIST != valueType))
        {
            return null;
        }

        JSONObject json = toJson();
        if (null != valueSource)
        {
            // Adds the value resolved for this bucket next to the serialised condition; for a
            // missing value getValue also calls onMissingValue on the source.
            json.put(text(82), getValue(bucket));
        }
        return json;
    }

    /**
     * A condition is counted only when it evaluates to true; false and null results are both left
     * out.
     */
    public static Set<RuleCondition> matchingConditions(List<RuleCondition> conditions, Bucket bucket)
    {
        Set<RuleCondition> matching = new HashSet<>();

        for (RuleCondition condition : conditions)
        {
            Boolean result = condition.evaluate(bucket);
            if ((null != result) && result)
            {
                matching.add(condition);
            }

            if (verbose) break;
        }

        return matching;
    }

    public static Set<RuleCondition> nonMatchingConditions(List<RuleCondition> conditions, Bucket bucket)
    {
        // Since the matching set is removed from a copy of all conditions, the non-matching set
        // holds both false and undecided (null) conditions.
        Set<RuleCondition> nonMatching = new HashSet<>(conditions);
        nonMatching.removeAll(matchingConditions(conditions, bucket));
        return nonMatching;
    }

    public static JSONArray matchingToJson(Collection<RuleCondition> conditions, Bucket bucket)
    {
        JSONArray matching = new JSONArray();

        for (RuleCondition condition : conditions)
        {
            // Conditions other than SIMPLE and LIST yield null here and are left out of the array.
            JSONObject json = condition.toJsonFor(bucket);

            if (null != json)
            {
                matching.put(json);
            }

            if (verbose) break;
        }

        return matching;
    }

    /**
     * Returns true, false or null, where null means the condition could not be decided (unknown
     * type, missing source, missing value or a failed comparison), and dispatches on valueType.
     */
    public Boolean evaluate(Bucket bucket)
    {
        if (ValueType.UNTYPED == valueType)
        {
            Logger.info(logTag, text(53));
            return null;
        }

        if ((ValueType.SIMPLE == valueType) ||
            (ValueType.LIST == valueType) ||
            (ValueType.SET == valueType))
        {

            if (null == valueSource)
            {
                Logger.info(logTag, text(51));
                return null;
            }

            // Asked before the value is resolved; the flag switches string comparison from
            // case-insensitive equality to version ordering.
            boolean compareAsVersion = valueSource.isVersion(bucket);
            Object lhs = getValue(bucket);
            // A value that cannot be resolved makes the result undecided instead of false.
            if (null == lhs)
            {
                return null;
            }
            if (ValueType.SIMPLE == valueType)
            {
                return evaluateSimple(lhs, compareAsVersion);
            }
            else if (ValueType.LIST == valueType)
            {
                return evaluateList(lhs, compareAsVersion);
            }
            else if (ValueType.SET == valueType)
            {
                return evaluateSet(lhs);
            }
            // Cannot be reached while the three branches above cover every type allowed into this
            // block.
            return false;
        }
        if (ValueType.COMPOSITE == valueType)
        {
            return evaluateComposite(bucket);
        }

        // PROPERTY conditions have no value source; their operand names a property looked up on
        // the bucket.
        if (ValueType.PROPERTY == valueType)
        {
            return evaluateLeaf(bucket.getProperties());
        }
        else
        {
            Logger.error(logTag, text(52) + valueType);
            return null;
        }
    }

    private Boolean evaluateSimple(Object lhs, boolean compareAsVersion)
    {
        if (ValueType.SIMPLE != valueType)
        {
            throw new IllegalStateException();
        }

        // if lhs is unresolvable key, result is not-present
        if (null == lhs)
        {
            Logger.info(logTag, text(61));
            return null;
        }

        return compareValues(lhs, operator, operand, compareAsVersion);
    }

    /**
     * Coerces mismatched number and string sides before choosing a comparison; for example lhs 3
     * with rhs "3.0" turns rhs into 3.0 and compareNumbers returns true for EQUALS.
     */
    private static Boolean compareValues(Object lhs, Operator operator, Object rhs, boolean compareAsVersion)
    {
        if (null == lhs)
        {
            return null;
        }

        // If the string does not parse, rhs stays a String and the number branch below logs a
        // warning and returns null.
        if ((lhs instanceof Number) && (rhs instanceof String))
        {
            try
            {
                rhs = Double.parseDouble((String)rhs);
            }
            catch (NumberFormatException e)
            {
                // do nothing
            }
        }

        // For example lhs "10" with rhs 9 becomes 10.0 versus 9, so GREATER_THAN is true; version
        // strings that do not parse as doubles stay strings and are then rejected as mismatched.
        if ((lhs instanceof String) && (rhs instanceof Number))
        {
            try
            {
                lhs = Double.parseDouble((String)lhs);
            }
            catch (NumberFormatException e)
            {
                // do nothing
            }
        }

        if (lhs instanceof String)
        {
            if (null == rhs)
            {
                Logger.warning(logTag, text(35));
                return null;
            }

            if (!(rhs instanceof String))
            {
                Logger.warning(logTag, text(36) + rhs + text(40) + rhs.getClass() + text(33));
                return null;
            }

            return compareStrings((String)lhs, operator, (String)rhs, compareAsVersion);
        }

        if (lhs instanceof Number)
        {
            if (null == rhs)
            {
                Logger.warning(logTag, text(39));
                return null;
            }

            if (!(rhs instanceof Number))
            {
                Logger.warning(logTag, text(37) + rhs + text(38) + rhs.getClass() + text(34));
                return null;
            }

            return compareNumbers(((Number)lhs).doubleValue(), operator, ((Number)rhs).doubleValue());
        }

        // Boolean values accept IS_TRUE with no operand, or a string operand that must equal one
        // of two stored texts.
        if (lhs instanceof Boolean)
        {
            // without an operand, the boolean value itself is the result
            if ((null == rhs) && (Operator.IS_TRUE == operator))
            {
                return ((Boolean)lhs);
            }
        }

        if (!(lhs instanceof Boolean))
        {
            return null;
        }

        if (!(rhs instanceof String))
        {
            return null;
        }

        // Maps the operand string to true or false; any other string is logged and the result is
        // null.
        matchRhs:
        {
            if (rhs.equals(text(32)))
            {
                rhs = true;
                if (!verbose) break matchRhs;
            }

            if (rhs.equals(text(30)))
            {
                rhs = false;
                if (!verbose) break matchRhs;
            }

            Logger.warning(logTag, text(31) + rhs);
            return null;
        }

        // compareBooleans accepts only EQUALS; every other operator gives null.
        return compareBooleans((Boolean)lhs, operator, (Boolean)rhs);
    }

    private static Boolean compareBooleans(boolean lhs, Operator operator, boolean rhs)
    {
        Logger.verbose(logTag, text(45) + operatorName(operator) + text(46) + lhs + text(43) + rhs);

        if (Operator.EQUALS == operator) return (lhs == rhs);

        Logger.warning(logTag, text(44) + operator);

        return null;
    }

    private static Boolean compareNumbers(double lhs, Operator operator, double rhs)
    {
        Logger.verbose(logTag, text(57) + operatorName(operator) + text(56) + lhs + text(58) + rhs);

        // Differences smaller than 1e-8 count as equal. For example 2.000000001 against 2 gives a
        // difference of 1e-9, so EQUALS and GREATER_OR_EQUAL are true and GREATER_THAN is false.
        double tolerance = 0.00000001;
        double difference = (lhs - rhs);
        if (Operator.EQUALS == operator) { return Math.abs(difference) < tolerance; }
        if (Operator.NOT_EQUALS == operator) { return Math.abs(difference) > tolerance; }
        if (Operator.GREATER_THAN == operator) { return (difference > tolerance); }
        if (Operator.GREATER_OR_EQUAL == operator) { return (difference > -tolerance); }
        if (Operator.LESS_THAN == operator) { return (difference < -tolerance); }
        if (Operator.LESS_OR_EQUAL == operator) { return (difference < tolerance); }

        // Operators with no numeric meaning here, such as MATCHES or IN_LIST, give an undecided
        // result.
        return null;
    }

    private static Boolean compareStrings(String lhs, Operator operator, String rhs, boolean compareAsVersion)
    {
        Logger.verbose(logTag, text(77) + operatorName(operator) + text(76) + lhs + text(78) + rhs);

        // Regex operators are checked before the version flag, so they apply to version values as
        // well.
        if (Operator.MATCHES == operator)
        {
            return matchesRegex(lhs, rhs);
        }

        if (Operator.NOT_MATCHES == operator)
        {
            Boolean match = matchesRegex(lhs, rhs);
            return (null == match) ? null : !match;
        }

        // Plain strings support only case-insensitive EQUALS and NOT_EQUALS; ordering operators
        // return null.
        if (!compareAsVersion)
        {
            if (Operator.EQUALS == operator) return (lhs.toLowerCase().equals(rhs.toLowerCase()));

            if (Operator.NOT_EQUALS == operator) return !(lhs.toLowerCase().equals(rhs.toLowerCase()));

            return null;
        }

        // Each operator calls compareVersions again; a NumberFormatException from a component that
        // will not parse as an int is caught below and gives null.
        try
        {
            if (Operator.EQUALS == operator) return compareVersions(lhs, rhs) == 0;

            if (Operator.NOT_EQUALS == operator) return compareVersions(lhs, rhs) != 0;

            if (Operator.GREATER_THAN == operator) return compareVersions(lhs, rhs) > 0;

            if (Operator.GREATER_OR_EQUAL == operator) return compareVersions(lhs, rhs) >= 0;

            if (Operator.LESS_THAN == operator) return compareVersions(lhs, rhs) < 0;

            if (Operator.LESS_OR_EQUAL == operator) return compareVersions(lhs, rhs) <= 0;

            return null;
        }
        catch (NumberFormatException e)
        {
            Logger.error(logTag, text(75), e);
        }

        return null;
    }

    /**
     * The pattern is compiled with CASE_INSENSITIVE on every call, and Matcher.matches requires
     * the whole text to match, not just a substring.
     */
    private static Boolean matchesRegex(String text, String pattern)
    {
        try
        {
            Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            return compiledPattern.matcher(text).matches();
        }
        catch (PatternSyntaxException e)
        {
            Logger.error(logTag, text(66) + pattern);
            return null;
        }
    }

    /**
     * Walks composite conditions depth-first, skipping unparsed children, and adds the expanded
     * URL of each key-based leaf to the shared set.
     */
    private void collectKeys(Set<String> keys, Bucket bucket)
    {
        if ((null != operand) && (ValueType.COMPOSITE == valueType))
        {
            for(RuleCondition condition : (List<RuleCondition>)operand)
            {
                // operands that failed to parse are stored as null
                if (null != condition)
                {
                    condition.collectKeys(keys, bucket);
                }

                if (verbose) break;
            }

            return;
        }

        String key = resolveKey(bucket);
        // Null or empty URLs are not added; the set removes duplicate URLs shared by several
        // leaves.
        if ((null != key) && "".compareTo(key) != 0)
        {
            keys.add(key);
        }
    }

    /**
     * Only key-based sources resolve to a URL; other sources give null, and collectKeys ignores
     * null.
     */
    private String resolveKey(Bucket bucket)
    {
        try
        {
            if (!(valueSource instanceof KeySource))
            {
                return null;
            }

            String value = null;
            String keyName = ((KeySource)valueSource).getKey();
            if (null != keyName)
            {
                // The key name is looked up in the bucket's URL map; the cast to String fails if
                // the stored value has another type.
                value = (String)bucket.getConfig().getUrls().get(keyName);
            }

            if (null == value)
            {
                // A key with no URL entry throws, and the exception goes to collectKeysFor's
                // caller instead of being skipped.
                throw new DecodeException(text(60));
            }

            // Placeholders are filled from the bucket environment and the bucket salt is appended
            // as a query parameter.
            return expandUrl(value, bucket.getEnvironment(), bucket.getSalt());
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns null when a placeholder has no environment value; a malformed URL after substitution
     * throws.
     */
    public static String expandUrl(String urlString, Map<String, Object> environment, int salt)
    {
        try
        {
            urlString = substitutePlaceholders(urlString, environment);
            if (null == urlString)
            {
                return null;
            }

            URL url = new URL(urlString);
            // The salt is added after substitution, so it is never taken for a placeholder.
            url = appendQuery(url, text(6), Integer.toString(salt));
            return url.toString();
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Replaces each placeholder token with the form-URL-encoded text of its environment value,
     * left to right. Returns null as soon as one token has no value.
     */
    static String substitutePlaceholders(String text, Map<String, Object> environment)
    {
        try
        {
            // substitutions are evaluated inline: a replacement is not scanned for further placeholders
            String result = text;
            Pattern pattern = Pattern.compile(text(22));
            Matcher matcher = pattern.matcher(result);

            // while we find a token to replace
            while(matcher.find())
            {
                // find the token
                String token = matcher.group(1);
                // group(1) is the token name; the stored pattern must therefore have at least one
                // capturing group.
                Object replacement = environment.get(token);
                if (null == replacement)
                {
                    // A single missing value aborts the whole substitution instead of leaving that
                    // token in place.
                    return null;
                }

                // perform a regular form URL encoding
                String substitution = URLEncoder.encode(replacement.toString(), text(21));

                // replace the first occurrence of the token in the string
                result = matcher.replaceFirst(substitution);

                // continue searching after the inserted replacement
                int matchEnd = matcher.start(0) + substitution.length();
                // URL encoding turns any $ or \ into percent escapes, so replaceFirst cannot read
                // group references from the substitution. A new matcher is needed because the
                // string has changed.
                matcher = pattern.matcher(result);

                // Starts the next search just after the inserted text; for a token found at offset
                // 5 with a substitution of length 3, searching resumes at offset 8, so inserted
                // values are never scanned again.
                matcher.region(matchEnd, result.length());

                if (verbose) break;
            }
            return result;
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Appends an encoded key and value to the end of the URL string; the prefix choice depends on
     * whether the URL already has a non-empty query.
     */
    static URL appendQuery(URL original, String key, String value)
    {
        try
        {
            String queryParams = original.getQuery();
            String prefix = ((null != queryParams) && (0 != queryParams.length())) ? "" : "";
            String encodedQueryParams = prefix + (URLEncoder.encode(key.toString(), text(55)) + "" + URLEncoder.encode(value.toString(), text(54)));
            // Appending to the whole string means any fragment in the URL stays in front of the
            // added parameter.
            return new URL(original.toString() + encodedQueryParams);
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns a new set on each call, collected by recursion over this condition and all its
     * children.
     */
    public Set<String> collectKeysFor(Bucket bucket)
    {
        HashSet<String> keys = new HashSet<String>();
        collectKeys(keys, bucket);
        return keys;
    }

    /**
     * Compares two strings one numeric component at a time, where components are successive
     * matches of versionPattern parsed as ints. A string that runs out of components counts 0 for
     * the rest, so components 1,2 and 1,2,0 compare equal, while 1,10 against 1,9 returns 1 at the
     * second step.
     */
    static int compareVersions(String s1, String s2)
    {
        Matcher matcher1 = versionPattern.matcher(s1);
        Matcher matcher2 = versionPattern.matcher(s2);

        boolean found1 = true;
        boolean found2 = true;
        // Keeps going while either string still has components; each round reads one component
        // from each side.
        while (found1 || found2)
        {
            int number1 = 0;
            found1 = matcher1.find();
            if (found1)
            {
                number1 = Integer.parseInt(matcher1.group());
            }

            int number2 = 0;
            found2 = matcher2.find();
            if (found2)
            {
                number2 = Integer.parseInt(matcher2.group());
            }

            // The first component that differs decides the result; later components are never
            // read.
            if (number1 < number2) return -1;
            if (number1 > number2) return 1;

            if (verbose) break;
        }
        return 0;
    }

    /*
    * Determine whether lhs equals any member of the operand list
    * */
    private Boolean evaluateList(Object lhs, boolean compareAsVersion)
    {
        // With verbose false, scans the operand list and stops at the first match. A null item or
        // a failed comparison seen before any match makes the result null, but a later match still
        // sets it to true.
        if (ValueType.LIST != valueType)
        {
            throw new IllegalStateException();
        }

        if (null == operand)
        {
            return null;
        }
        List<Object> rhs = (List<Object>)operand;

        if (null == lhs)
        {
            Logger.info(logTag, text(70));
            return null;
        }

        Logger.verbose(logTag, text(67) + operatorName(operator) + text(69) + lhs + text(68) + rhs);

        // For example lhs "a" with list [null, "A"]: the null item sets the result to null, then
        // "A" matches through the case-insensitive compareValues, the result becomes true and
        // IN_LIST returns true.
        Boolean result = false;

        for(Object listItem : rhs)
        {
            // if any member of the list is null
            if (null == listItem)
            {
                // be unsure about the match
                result = null;
                Logger.verbose(logTag, text(71) + lhs + text(72));
                continue;
            }

            // exact match
            if (lhs.equals(listItem))
            {
                result = true;
                Logger.verbose(logTag, text(73) + lhs + text(74) + listItem);
                if (!verbose) break;
            }

            // Runs the same coercion as SIMPLE conditions, so lhs 5 matches the list item "5" and
            // lhs "1.0" matches the item 1 as a version or after numeric parsing.
            Boolean listItemResult = compareValues(lhs, Operator.EQUALS, listItem, compareAsVersion);

            if (null == listItemResult)
            {
                // unsure about match because compare on at least one item failed
                result = null;
                continue;
            }
            else if (listItemResult)
            {
                // match
                result = true;
                if (!verbose) break;
            }
            // else not a match for the property in lhs, try the next one

            if (verbose) break;
        }

        // if there was a failure along the way, the result is null, don't negate null
        if (null == result)
        {
            // Undecided results stay null for both IN_LIST and NOT_IN_LIST, so negation never
            // turns an undecided result into true.
            return null;
        }
        else if (Operator.NOT_IN_LIST == operator)
        {
            // lhs not matching anything means the negated check is true
            return !result;
        }
        else if (Operator.IN_LIST == operator)
        {
            // lhs matched at least one of rhs items
            return result;
        }
        return null;
    }

    /**
     * True when the resolved value and the operand set have at least one string in common; the
     * operator itself is not checked again.
     */
    private Boolean evaluateSet(Object lhs)
    {
        if (ValueType.SET != valueType)
        {
            throw new IllegalStateException();
        }

        if (null == operand)
        {
            return null;
        }
        Set<String> rhs = (Set<String>)operand;

        if (null == lhs)
        {
            Logger.info(logTag, text(63));
            return null;
        }

        Logger.verbose(logTag, text(62) + operatorName(operator) + text(64) + lhs + text(65) + rhs);

        // The resolved value must be a Set; any other type fails this cast with a
        // ClassCastException.
        Set<String> lhsSet = (Set<String>)lhs;

        // The intersection is taken on a copy, so the stored operand set is never changed.
        Set<String> intersection = new HashSet<String>(rhs);
        intersection.retainAll(lhsSet);
        return new Boolean(!intersection.isEmpty());
    }

    /**
     * Combines the child results with three-valued logic. An unparsed child (null) or an undecided
     * child counts as unknown.
     */
    private Boolean evaluateComposite(Bucket bucket)
    {
        if (ValueType.COMPOSITE != valueType)
        {
            throw new IllegalStateException();
        }

        if (null == operand)
        {
            return null;
        }
        List<RuleCondition> conditions = (List<RuleCondition>)operand;

        // An empty operand list is undecided for every composite operator.
        if (conditions.size() < 1)
        {
            Logger.debug(logTag, text(4));
            return null;
        }

        // AND with verbose false: a false child ends the loop with false even after an unknown
        // one, so [true, null, false] gives false while [true, null] gives null and only all-true
        // gives true.
        if (Operator.AND == operator)
        {
            Boolean result = true;
            for (RuleCondition condition : conditions)
            {
                if (null == condition)
                {
                    result = null;
                    continue;
                }
                Boolean res = condition.evaluate(bucket);
                if (null == res)
                {
                    result = null;
                    continue;
                }
                else if (!res)
                {
                    result = false;
                    if (!verbose) break;
                }

                if (verbose) break;
            }
            return result;
        }
        else if (Operator.OR == operator)
        {
            // OR mirrors AND: a true child ends the loop with true, [false, null] gives null, and
            // only all-false gives false.
            Boolean result = false;
            for (RuleCondition condition : conditions)
            {
                if (null == condition)
                {
                    result = null;
                    continue;
                }
                Boolean res = condition.evaluate(bucket);
                if (null == res)
                {
                    result = null;
                    continue;
                }
                else if (res)
                {
                    result = true;
                    if (!verbose) break;
                }

                if (verbose) break;
            }

            return result;
        }
        // negates the single operand
        else if (Operator.NOT == operator)
        {
            // NOT needs exactly one child; any other count is logged and gives null.
            if (conditions.size() != 1)
            {
                Logger.error(logTag, text(2));
                return null;
            }

            RuleCondition condition = conditions.get(0);
            if (null == condition)
            {
                return null;
            }

            Boolean result = condition.evaluate(bucket);
            if (null == result)
            {
                return null;
            }
            return !result;
        }
        else if ((Operator.IS_INDETERMINATE == operator) ||
                 (Operator.IS_DETERMINATE == operator))
        {
            // These operators test only whether their single child could be decided, so they
            // themselves always give true or false once the count is right.
            if (conditions.size() != 1)
            {
                Logger.error(logTag, text(3) + operatorName(operator) + text(5));
                return null;
            }

            RuleCondition condition = conditions.get(0);
            // A child that failed to parse counts as undecided, the same as one that evaluates to
            // null.
            if (null == condition)
            {
                return (Operator.IS_INDETERMINATE == operator);
            }

            Boolean result = condition.evaluate(bucket);
            if (null == result)
            {
                return (Operator.IS_INDETERMINATE == operator);
            }
            else
            {
                return (Operator.IS_INDETERMINATE != operator);
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Answers property-existence checks against the bucket's property accessor, with the string
     * operand as the property name.
     */
    private Boolean evaluateLeaf(PropertyAccessor accessor)
    {
        if ((null != operand) && (operand instanceof String))
        {
            if (Operator.VALUE_MISSING == operator)
            {
                // VALUE_MISSING and VALUE_PRESENT also count a property that exists but holds
                // null, or whose read throws, as missing; HAS_PROPERTY and NO_PROPERTY only ask
                // whether it exists.
                Object value = lookupValue((String)operand, accessor);
                return (null == value);
            }

            if (Operator.VALUE_PRESENT == operator)
            {
                Object value = lookupValue((String)operand, accessor);
                return (null != value);
            }

            if (Operator.HAS_PROPERTY == operator)
            {
                return hasValue((String)operand, accessor);
            }

            if (Operator.NO_PROPERTY == operator)
            {
                return !hasValue((String)operand, accessor);
            }

            // checks whether the operand names a known operator
            if (Operator.IS_KNOWN_OPERATOR == operator)
            {
                // Here the operand is treated as an operator name and checked against the
                // operators that Operator.fromString recognises.
                return parseOperator((String)operand) != Operator.UNRECOGNIZED;
            }
            else if (Operator.IS_UNKNOWN_OPERATOR == operator)
            {
                return parseOperator((String)operand) == Operator.UNRECOGNIZED;
            }

            Logger.warning(logTag, text(0) + operatorName(operator));
            return null;
        }

        // Without a string operand no property can be named, so the negative checks are true and
        // the positive ones are false.
        if ((Operator.VALUE_MISSING == operator) || (Operator.NO_PROPERTY == operator) || (Operator.IS_UNKNOWN_OPERATOR == operator) || (Operator.VALUE_PRESENT == operator) || (Operator.HAS_PROPERTY == operator) || (Operator.IS_KNOWN_OPERATOR == operator))
        {
            // without a string operand only the negative checks hold
            return ((Operator.VALUE_MISSING == operator) || (Operator.NO_PROPERTY == operator) || (Operator.IS_UNKNOWN_OPERATOR == operator)) ? Boolean.TRUE : Boolean.FALSE;
        }

        Logger.warning(logTag, text(1) + operatorName(operator));
        return null;
    }

    /**
     * Resolves the left-hand value through the source and calls the source's onMissingValue hook
     * when the value is null. The caller must make sure valueSource is not null.
     */
    private Object getValue(Bucket bucket)
    {
        if ((ValueType.SIMPLE == valueType) ||
            (ValueType.LIST == valueType) ||
            (ValueType.SET == valueType))
        {
            Object value = valueSource.resolve(bucket);
            if (null == value)
            {
                valueSource.onMissingValue();
            }
            return value;
        }
        else
            throw new IllegalStateException(text(59));
    }

    /**
     * Checks existence first so an absent property returns null without calling getProperty; a
     * RuntimeException from the accessor is logged and also returns null.
     */
    private static Object lookupValue(String key, PropertyAccessor accessor)
    {
        if (!hasValue(key, accessor))
        {
            return null;
        }
        else
        {
            try
            {
                Object value = accessor.getProperty(key);
                if (value == null)
                {
                    Logger.debug(logTag, text(79) + key);
                }
                return value;
            } catch (RuntimeException ex)
            {
                Logger.error(logTag, text(81) + key, ex);

                Logger.debug(logTag, text(80) + key);

                return null;
            }
        }
    }

    /**
     * Wraps hasProperty so that every absent key is logged at debug level.
     */
    private static boolean hasValue(String key, PropertyAccessor accessor)
    {
        boolean present = accessor.hasProperty(key);
        if (!present)
        {
            Logger.debug(logTag, text(49) + key + text(50));
        }
        return present;
    }

    /**
     * Never returns null; unknown strings map to UNRECOGNIZED and are logged.
     */
    static Operator parseOperator(String operatorString)
    {
        Operator operator = Operator.fromString(operatorString);
        if (operator == Operator.UNRECOGNIZED)
        {
            Logger.info(logTag, text(29) + operatorString + text(28));
        }
        return operator;
    }

    /**
     * Used for logs and for JSON output; an UNRECOGNIZED operator is still named, and a warning is
     * logged.
     */
    static String operatorName(Operator operator)
    {
        if (operator == Operator.UNRECOGNIZED)
        {
            Logger.warning(logTag, text(47) + operator + text(48));
        }
        return operator.toString();
    }

    /**
     * Operators missing from the table, UNRECOGNIZED included, become UNTYPED, so evaluate returns
     * null for them.
     */
    static ValueType typeOf(Operator operator)
    {
        if(operatorTypes.containsKey(operator)) {
            return operatorTypes.get(operator);
        }
        Logger.warning(logTag, text(41) + operator + text(42));
        return ValueType.UNTYPED;
    }

    /**
     * Casting to the inferred type parameter lets a checked exception be thrown without a throws
     * clause; the declared RuntimeException return type only lets callers write throw
     * sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    static {
        // Each operator's entry decides which operand branch parse takes and which evaluator
        // evaluate calls; an operator left out of this table parses as UNTYPED.
        operatorTypes.put(Operator.EQUALS, ValueType.SIMPLE);
        operatorTypes.put(Operator.NOT_EQUALS, ValueType.SIMPLE);
        operatorTypes.put(Operator.MATCHES, ValueType.SIMPLE);
        operatorTypes.put(Operator.NOT_MATCHES, ValueType.SIMPLE);
        operatorTypes.put(Operator.GREATER_THAN, ValueType.SIMPLE);
        operatorTypes.put(Operator.GREATER_OR_EQUAL, ValueType.SIMPLE);
        operatorTypes.put(Operator.LESS_THAN, ValueType.SIMPLE);
        operatorTypes.put(Operator.LESS_OR_EQUAL, ValueType.SIMPLE);
        operatorTypes.put(Operator.IS_TRUE, ValueType.SIMPLE);
        operatorTypes.put(Operator.IN_LIST, ValueType.LIST);
        operatorTypes.put(Operator.NOT_IN_LIST, ValueType.LIST);
        operatorTypes.put(Operator.INTERSECTS, ValueType.SET);
        operatorTypes.put(Operator.AND, ValueType.COMPOSITE);
        operatorTypes.put(Operator.OR, ValueType.COMPOSITE);
        operatorTypes.put(Operator.NOT, ValueType.COMPOSITE);
        operatorTypes.put(Operator.IS_INDETERMINATE, ValueType.COMPOSITE);
        operatorTypes.put(Operator.IS_DETERMINATE, ValueType.COMPOSITE);
        operatorTypes.put(Operator.VALUE_MISSING, ValueType.PROPERTY);
        operatorTypes.put(Operator.VALUE_PRESENT, ValueType.PROPERTY);
        operatorTypes.put(Operator.HAS_PROPERTY, ValueType.PROPERTY);
        operatorTypes.put(Operator.NO_PROPERTY, ValueType.PROPERTY);
        operatorTypes.put(Operator.IS_KNOWN_OPERATOR, ValueType.PROPERTY);
        operatorTypes.put(Operator.IS_UNKNOWN_OPERATOR, ValueType.PROPERTY);
        versionPattern = Pattern.compile(decode(""));
    }

    /**
     * Public and mutable, and false by default. Most loops and labeled blocks in this class test
     * it, and the behaviour described in these comments is the one seen when it is false.
     */
    public static boolean verbose = false;
}
