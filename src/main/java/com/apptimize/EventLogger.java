/*
 * Writes diagnostic records to an append-only file in the app's files directory. Each record is a
 * JSONObject that is pretty-printed, split into lines, and prefixed with a type tag, the session
 * number and a running line count. Writing needs three things: Flags2.loggingEnabled, a call to
 * enable(), and a Context from init(). Every log* method builds its JSON and passes it to the
 * synchronized writeRecord, which opens the writer on first use. init also starts a timer that
 * runs a FlushTask every second, and shutdown logs a final message, disables logging and closes
 * the writer. All state is static and shared by every caller.
 */
package com.apptimize;

import lombok.SneakyThrows;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLogger {

    static final String TAG = EventLogger.class.getSimpleName();

    /**
     * These are assigned only by init, and only when Flags2.loggingEnabled is set. flush
     * dereferences sessionState and uploader, and writeRecord dereferences settings when opening
     * the file, so init must run before logging is used.
     */
    private static SdkSettings settings = null;
    private static Context context = null;
    private static SessionState sessionState = null;
    private static ActivityTracker uploader = null;
    static boolean enabled = false;

    /**
     * Set once the pre-events record has been written, either by flush or by any writeRecord whose
     * type begins with beforeEventsTag. After that, flush stops sending the cached result.
     */
    private static boolean initialSent = false;

    /**
     * Put back to 0 by every record whose type does not begin with sessionStartTag.
     */
    static long idleCounter = 0;

    private static Timer flushTimer = null;

    /**
     * Opened lazily by writeRecord and set back to null by shutdown.
     */
    private static OutputStreamWriter writer = null;
    /**
     * Counts every line written by this class and is never reset, so the number keeps rising
     * across records and sessions.
     */
    private static int linesWritten = 0;
    /**
     * Read from the runtime state each time the writer is opened.
     */
    private static int sessionNumber = 0;

    public static void init(SdkSettings settings, Context context, SessionState sessionState, ActivityTracker uploader) {

        if (Flags2.loggingEnabled) {
            EventLogger.settings = settings;
            EventLogger.context = context;
            EventLogger.sessionState = sessionState;
            EventLogger.uploader = uploader;
            // Keeps repeated init calls from starting more timers; the first run comes after 1000
            // ms and later runs follow every 1000 ms.
            if (flushTimer == null) {
                flushTimer = new Timer();
                flushTimer.schedule(new FlushTask(), 1000, 1000);
            }
        }
    }

    public static void enable() {
        enabled = true;
    }

    public static synchronized void shutdown() {
        // The closing message must be logged before enabled is cleared, because every log method
        // drops its input once enabled is false.
        logMessage(STRINGS[7]);
        enabled = false;
        if (writer != null) {
            try {
                writer.close();
            }
            catch (IOException e) {
                return;
            }
            finally {
                // Clears the writer even when close fails, so a later writeRecord after
                // re-enabling opens the file again.
                writer = null;
            }
        }
    }

    public static void resetIdleCounter() {
        idleCounter = 0;
    }

    /**
     * Lets a JSONException from experiment.toJson(false) escape without being declared.
     */
    @SneakyThrows
    public static void flush() {
        if (Flags2.loggingEnabled && enabled) {
            Log.i(TAG, STRINGS[1]);
            // If there is no cached result yet, or its toJson throws, initialSent stays false and
            // the next flush tries again.
            if (!initialSent) {
                CachedResult beforeEventsResult = sessionState.getCachedResult();
                if (beforeEventsResult != null) {
                    try {
                        writeRecord(STRINGS[2], beforeEventsResult.toJson());
                        initialSent = true;
                    }
                    catch (JSONException e) {
                        // ignore it
                    }
                }
            }
            ExperimentSnapshot experiment = sessionState.getExperimentSnapshot();
            if (experiment != null) {
                writeRecord(STRINGS[0], experiment.toJson(false));
            }
            // The upload runs on every flush, even when nothing was written here.
            uploader.getUserEventsUpload().upload();
        }
    }

    public static void logCall(String funcName, Object value) {
        logCall(funcName, value, null, null);
    }

    /**
     * A null value is replaced by a fixed placeholder. A value containing either of two marker
     * strings is dropped entirely. Non-null args go in under their index as the key, so args {a,
     * null, c} give the keys "0" and "2".
     */
    public static void logCall(String funcName, Object value, Object context, Object[] args) {
        if (Flags2.loggingEnabled && enabled) {
            String val;
            if (value == null) {
                val = STRINGS[12];
            } else {
                val = value.toString();
            }
            if (val.contains(STRINGS[11]) || val.contains(STRINGS[13])) {
                return;
            }
            try {
                JSONObject jo = new JSONObject().put(funcName, val);
                if (context != null) {
                    jo.put(contextTag, context.toString());
                }
                if (args != null) {
                    for (int i = 0; i < args.length; i++) {
                        if (args[i] != null) {
                            jo.put(i + "", args[i].toString());
                        }
                    }
                }
                writeRecord(notCurrentState, jo);
            }
            catch (JSONException e) {
                // ignore it
                writeRecord(notCurrentState, new JSONObject());
            }
        }
    }

    public static void logCallWithTrace(String funcName, Object value) {
        logCallWithTrace(funcName, value, null, null);
    }

    /**
     * Works like logCall, but also records the calling thread's current stack trace as a single
     * string.
     */
    public static void logCallWithTrace(String funcName, Object value, Object context, Object[] args) {
        if (Flags2.loggingEnabled && enabled) {
            String val;
            if (value == null) {
                val = STRINGS[3];
            } else {
                val = value.toString();
            }
            if (val.contains(STRINGS[5]) || val.contains(STRINGS[6])) {
                return;
            }
            try {
                JSONObject jo = new JSONObject()
                        .put(funcName, val)
                        .put(STRINGS[4], Arrays.toString(Thread.currentThread().getStackTrace()));
                if (context != null) {
                    jo.put(contextTag, context.toString());
                }
                if (args != null) {
                    for (int i = 0; i < args.length; i++) {
                        if (args[i] != null) {
                            jo.put(i + "", args[i].toString());
                        }
                    }
                }
                writeRecord(notCurrentState, jo);
            }
            catch (JSONException e) {
                // ignore it
                writeRecord(notCurrentState, new JSONObject());
            }
        }
    }

    public static void logMessage(String message) {
        if (Flags2.loggingEnabled && enabled) {
            try {
                writeRecord(notCurrentState, new JSONObject()
                        .put(STRINGS[15], message)
                        .put(STRINGS[14], Arrays.toString(Thread.currentThread().getStackTrace()))
                );
            }
            catch (JSONException e) {
                // ignore it
                writeRecord(notCurrentState, new JSONObject());
            }
        }
    }

    /**
     * If any record's toJson throws, the whole batch is discarded and an empty object is written
     * in its place.
     */
    public static void logExperiments(String kind, List<ExperimentRecord> records) {
        if (Flags2.loggingEnabled && enabled) {
            try {
                JSONArray exps = new JSONArray();
                for (ExperimentRecord rec : records) {
                    exps.put(rec.toJson());
                }
                writeRecord(notCurrentState, new JSONObject()
                        .put(STRINGS[10], kind)
                        .put(STRINGS[9], Arrays.toString(Thread.currentThread().getStackTrace()))
                        .put(STRINGS[8], exps)
                );
            }
            catch (JSONException e) {
                // ignore it
                writeRecord(notCurrentState, new JSONObject());
            }
        }
    }

    /**
     * The record is printed with an indent of 4 and split into lines. Each line becomes its own
     * entry made of type + sessionNumber + recordCountSeparator + linesWritten + a separator + the
     * line text. A record that prints as 3 lines therefore raises linesWritten by 3.
     */
    public static synchronized void writeRecord(String type, JSONObject rec) {
        if (Flags2.loggingEnabled && enabled) {
            if (context != null) {
                if (writer == null) {
                    try {
                        Logger.info(TAG, STRINGS[19] + context.getFilesDir().getAbsolutePath());
                        File file = new File(context.getFilesDir().getAbsolutePath(), STRINGS[17]);
                        // The file is opened in append mode, so lines from earlier sessions are
                        // kept.
                        writer = new OutputStreamWriter(new FileOutputStream(file, true), STRINGS[20]);
                        System.out.println(STRINGS[24] + writer + STRINGS[23] + file);
                        sessionNumber = settings.getRuntimeState().getSessionNumber();
                        // This runs while the lock is already held and writer is now set. The
                        // re-entrant writeRecord call therefore writes the session-start message
                        // before the record being written.
                        logMessage(STRINGS[18] + sessionNumber);
                    }
                    catch (Exception e) {
                        // If opening fails, writer stays null, this record is skipped, and the
                        // next call tries to open the file again.
                        Logger.error(TAG, STRINGS[26], e);
                    }
                }
                if (writer != null) {
                    try {
                        String rep = rec.toString(4);
                        String[] lines = rep.split(STRINGS[25]);
                        int i = 0;
                        while (i < lines.length) {
                            String entry = type + sessionNumber + recordCountSeparator + linesWritten + STRINGS[21] + lines[i];
                            linesWritten++;
                            if (writer != null) {
                                try {
                                    // A failure on one line is swallowed so the rest of the record
                                    // is still attempted, and the writer is flushed once per
                                    // record.
                                    writer.write(entry + "\n");
                                } catch (Exception e) {
                                    // ignore it
                                }
                            }
                            ++i;
                        }
                        try {
                            writer.flush();
                        } catch (Exception e) {
                            // ignore it
                        }
                    }
                    catch (JSONException e) {
                        Logger.error(TAG, STRINGS[16] + type + STRINGS[22] + rec, e);
                    }
                }

                try {
                    // These tag checks run even when the writer could not be opened.
                    if (type.startsWith(beforeEventsTag)) {
                        initialSent = true;
                    }
                }
                catch (Exception e) {
                    throw e;
                }

                try {
                    if (!type.startsWith(sessionStartTag)) {
                        resetIdleCounter();
                    }
                }
                catch (Exception e) {
                    throw e;
                }
            }
        }
    }


    static final String recordCountSeparator = "";

    static final String sessionStartTag = "";

    static final String beforeEventsTag = "";
    static final String contextTag = "";
    static final String notCurrentState = "";

    /**
     * Built once when the class initializes; decode changes the given array in place and interns
     * each entry.
     */
    private static final String[] STRINGS = decode(new String[]{
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
    });

    // XOR-decodes the string table with a five-byte repeating key
    private static String[] decode(String[] encoded) {
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                // Position k uses key slot k % 5, so character 7 uses the key from slot 2.
                switch (k % 5) {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 111;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 28;
                        break;
                    default:
                        key = 58;
                        break;
                }
                chars[k] = (char) (chars[k] ^ key);
            }
            encoded[n] = new String(chars).intern();
        }
        return encoded;
    }

}
