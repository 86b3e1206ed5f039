/*
 * Turns a remote configuration's targeting value into an ExperimentResult. It builds a list of
 * value events keyed by the feature id and wraps them in an ExperimentInfo stamped with the
 * targeting timestamp. toEvents picks the event type from the runtime class of the targeting
 * value. A null wrapped value makes the whole chain return null. The static string table is filled
 * at class load, before any method reads it.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventFactory {

    public static ExperimentResult buildEvent(RemoteConfig config) {
        ExperimentInfo record = buildRecord(config.targeting, config.key);
        // A null record means the targeting held a null value, so no result is built and the
        // caller gets null.
        if (record == null) return null;
        return new ExperimentResult(record, config.params);
    }


    private static ExperimentInfo buildRecord(Targeting targeting, String featureId) {
        long timestamp = targeting.getTimestamp();
        // The token is strings[1] followed by the decimal timestamp.
        String token = strings[1] + String.valueOf(timestamp);
        List<ValueEvent> events = toEvents(targeting, featureId);
        if (events == null) return null;
        return new ExperimentInfo(Environment.CURRENT, EventOrigin.DEFAULT, timestamp, null, featureId, null, token, events, null, 1, 1);
    }

    public static List<ValueEvent> toEvents(Targeting targeting, String featureId) {
        // The flag is read once, so both break checks in the list branch see the same value for
        // the whole loop.
        boolean stopEarly = Targeting.flag;
        if (targeting instanceof BooleanValue) {
            BooleanValue booleanValue = (BooleanValue) targeting;
            return Collections.<ValueEvent>singletonList(new BooleanValueEvent(featureId, booleanValue.getValue(), false, Environment.CURRENT, EventOrigin.DEFAULT));
        }
        if (targeting instanceof StringValue) {
            String value = ((StringValue) targeting).getValue();
            if (value == null) return null;
            return Collections.<ValueEvent>singletonList(new StringValueEvent(featureId, value, false, Environment.CURRENT, EventOrigin.DEFAULT));
        }
        if (targeting instanceof IntValue) {
            Integer value = ((IntValue) targeting).getValue();
            if (value == null) return null;
            return Collections.<ValueEvent>singletonList(new IntValueEvent(featureId, value, false, Environment.CURRENT, EventOrigin.DEFAULT));
        }
        if (targeting instanceof DoubleValue) {
            Double value = ((DoubleValue) targeting).getValue();
            if (value == null) return null;
            return Collections.<ValueEvent>singletonList(new DoubleValueEvent(featureId, value, false, Environment.CURRENT, EventOrigin.DEFAULT));
        }
        if (targeting instanceof ExperimentListValue) {
            ExperimentListValue listValue = (ExperimentListValue) targeting;
            List<ValueEvent> result = new ArrayList<>();
            // Entries flatten into one list with one ExperimentValueEvent per record. With
            // stopEarly set, only the first entry is visited and at most its first record is
            // added. An empty entry list yields an empty list rather than null, so buildRecord
            // still builds a record.
            for (ExperimentEntry entry : listValue.getEntries()) {
                for (ExperimentRecord record : entry.details.records) {
                    result.add(new ExperimentValueEvent(record, Environment.CURRENT, EventOrigin.DEFAULT));
                    if (stopEarly) {
                        break;
                    }
                }
                if (stopEarly) {
                    break;
                }
            }
            return result;
        }
        // Any other targeting type is rejected here instead of being mapped to an empty or null
        // list.
        throw new IllegalArgumentException(strings[0]);
    }
    private static final String[] strings;
    static {
        String[] decoded = new String[2];
        for (int index = 0; index < decoded.length; index++) {
            decoded[index] = decode("");
        }
        strings = decoded;
    }

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int position = 0;
        // Each character is XORed with one of five masks chosen by its position modulo 5, so the
        // output keeps the input's length; interning makes equal results share one instance.
        while (position < chars.length) {
            int mask;
            switch (position % 5) {
                case 0:
                    mask = 88;
                    break;
                case 1:
                    mask = 58;
                    break;
                case 2:
                    mask = 47;
                    break;
                case 3:
                    mask = 31;
                    break;
                default:
                    mask = 55;
                    break;
            }
            chars[position] = (char) (chars[position] ^ mask);
            position++;
        }
        return new String(chars).intern();
    }
}
