/*
 * Builds JSON log reports, each wrapped in an envelope object, keeps every one in a shared cache
 * and hands it to a single registered listener when one is set. One static lock guards the clock,
 * the listener and the whole body of logError and flushCache, so reports are built, cached and
 * delivered one at a time. logError builds each report twice, once for the cache and once for the
 * listener, and returns whether the listener was called. flushCache later replays the cached
 * reports to whichever listener is set at that moment.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorReporter {
    // String constants are stored XOR-obfuscated and decoded at class load
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
    };
    public static final String TAG = ErrorReporter.class.getSimpleName();
    /**
     * The single monitor for all static state in this class. Java monitors are reentrant, so
     * sendToListener can take it again while logError already holds it.
     */
    private static final Object lock = new Object();
    /**
     * Supplies the timestamp for each report. It is replaced through setClock and read under the
     * lock.
     */
    private static ClockSync clock = new ClockSync();
    /**
     * Holds the reports built by logError, created with a capacity of 100, so flushCache can
     * replay them.
     */
    private static final LruCache<JSONObject> cache = new LruCache<JSONObject>(100);
    /**
     * Null means no listener: sendToListener then returns false and flushCache does nothing.
     */
    private static LogListener listener = null;

    /**
     * XORs each char with a key chosen by its index mod 5, so indexes 0, 5, 10 use 4, indexes 1,
     * 6, 11 use 112, and so on. Interning makes equal results share one String instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static void setClock(ClockSync clock) {
        synchronized (lock) {
            ErrorReporter.clock = clock;
        }
    }

    public static void setListener(LogListener listener) {
        synchronized (lock) {
            ErrorReporter.listener = listener;
        }
    }

    public static void clearListener() {
        synchronized (lock) {
            ErrorReporter.listener = null;
        }
    }

    /**
     * Reads the clock under the lock, then builds the inner report from a fixed entry, the clock
     * time, the level and the message, plus optional tag and exception entries. It then wraps that
     * report in an envelope that has its own fixed entry. A null tag or exception leaves its key
     * out rather than writing null.
     */
    private static JSONObject buildReport(String logLevel,
                                          String message,
                                          String tag,
                                          Throwable exception) throws JSONException {
        ClockSync clock;
        synchronized (lock) {
            clock = ErrorReporter.clock;
        }

        JSONObject jsonReport = new JSONObject();
        jsonReport.put(STRINGS[2], STRINGS[4]);
        jsonReport.put(STRINGS[8], clock.systemTime());

        jsonReport.put(STRINGS[5], logLevel);
        jsonReport.put(STRINGS[10], message);
        if (tag != null) {
            jsonReport.put(STRINGS[0], tag);
        }
        if (exception != null) {
            // getCanonicalName is null for anonymous and local classes, and a null message is
            // appended as the text null.
            jsonReport
                    .put(STRINGS[1], exception.getClass().getCanonicalName() + STRINGS[6] + exception.getMessage());
        }

        // build wrapping json object
        JSONObject logEnvelope = new JSONObject();
        logEnvelope.put(STRINGS[9], STRINGS[3]);
        logEnvelope.put(STRINGS[7], jsonReport);

        return logEnvelope;
    }

    /**
     * On a JSONException the failure is logged as a warning, nothing is cached and null is
     * returned.
     */
    private static JSONObject cacheReport(String logLevel,
                                          String message,
                                          String tag,
                                          Throwable exception) {
        JSONObject logEnvelope = null;
        try {
            logEnvelope = buildReport(logLevel, message, tag, exception);
            cache.add(logEnvelope);
        } catch (JSONException e) {
            Logger.warning(TAG, STRINGS[11], e);
        }
        return logEnvelope;
    }

    /**
     * Copies the listener under the lock so a concurrent clearListener cannot null it between the
     * check and the call. A fresh envelope is built here, so the listener never receives the
     * object that was cached. Returns false when no listener is set or the report cannot be built.
     */
    private static boolean sendToListener(String logLevel,
                                          String message,
                                          String tag,
                                          Throwable exception) {
        LogListener cachedListener = null;
        synchronized (lock) {
            cachedListener = listener;
        }

        // if there isn't a listener set, back out now.
        if (cachedListener == null) {
            return false;
        }

        try {
            JSONObject logEnvelope = buildReport(logLevel, message, tag, exception);
            cachedListener.onLog(logEnvelope);

            return true;
        } catch (JSONException e) {
            Logger.warning(TAG, STRINGS[12], e);
        }
        return false;
    }

    /**
     * Caching comes first, so a report is kept even when no listener is set and can still reach a
     * listener registered later through flushCache. Both steps run under the lock, so reports from
     * different threads enter the cache and reach the listener in the same order.
     */
    public static boolean logError(String logLevel, String message, String tag, Throwable exception) {
        boolean result = false;

        synchronized (lock) {
            // cache report so it can be flushed to a listener later
            cacheReport(logLevel, message, tag, exception);

            // log the report using the listener
            result = sendToListener(logLevel, message, tag, exception);
        }

        return result;
    }

    /**
     * Returns at once when no listener is set. Otherwise each cached report goes to the listener
     * while the lock is held, so logging from other threads waits until the replay ends.
     */
    public static void flushCache() {
        synchronized (lock) {
            if (listener == null) return;

            for (JSONObject report : cache.getAll()) {
                listener.onLog(report);
            }
        }
    }
}
