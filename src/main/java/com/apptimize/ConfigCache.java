/*
 * Decides at construction whether the SDK stays inactive on this device, using a verbosity flag,
 * the OS level, two dated records read through FileStore, a leftover cache file, and device-id
 * sets stored as JSON arrays in PrefsStore. A leftover cache file, a primary record whose text
 * matches a fixed marker, or a primary record dated less than a minute after the secondary one
 * sets a disable reason and adds this device id to a stored set. After construction, applyConfig
 * merges server-sent id lists and may switch the disabled flag on. writeCache and clearCache
 * manage the cache file, and flushPending reports records and disable reasons as events.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.format.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks whether Apptimize is disabled on this device, using a cache file, stored record files
 * and stored sets of device ids.
 */
public class ConfigCache {
    /**
     * Tag for every Logger call in this class.
     */
    private final static String TAG;
    /**
     * Table of 43 strings built once by decode; the code reads it by index for preference keys,
     * file names, charset names, delimiters and log text, so every index used must stay below 43.
     */
    private static final String[] STRINGS;

    static {
        String[] strings = new String[43];
        for (int index = 0; index < strings.length; index++) {
            strings[index] = decode("");
        }
        STRINGS = strings;
        TAG = ConfigCache.class.getSimpleName();
    }

    /**
     * Keeps the constructor running even when the SDK is not enabled, and chooses the header that
     * log prints.
     */
    private final boolean verbose;
    /**
     * Null when the constructor returns early, so readCacheFile, writeCache and clearCache rely on
     * a constructor that got past the OS-level check.
     */
    private final File cacheFile;
    /**
     * Set once, from whether this device id is in the stored excluded set.
     */
    private final boolean excluded;
    private final Context appContext;
    /**
     * Stays empty unless the running-process lookup finds this pid; empty selects the file names
     * without a process suffix.
     */
    private String processName = "";

    /**
     * Read in the constructor; flushPending reports it once and then clears it.
     */
    DateStringPair primaryRecord = null;
    DateStringPair secondaryRecord = null;
    private String disableReason = null; // reason this device was disabled, if any

    /**
     * disabled and included are read and written under this object's monitor by the synchronized
     * methods and applyConfig.
     */
    private boolean disabled = false;
    private boolean included = false;

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The key repeats every five characters, so index 7 gets the same mask as index 2.
            switch (index % 5) {
                case 0:
                    mask = 46;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 90;
                    break;
                default:
                    mask = 62;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    public ConfigCache(Context context, ApptimizeSettings settings, boolean sdkEnabled, boolean verboseLevelSelected) {
        // The application context is kept so the stored context outlives whatever context was
        // passed in.
        appContext = context.getApplicationContext();
        verbose = verboseLevelSelected;

        // verbose mode forces Apptimize on. Otherwise, if the SDK is not enabled, stay inactive.
        if (!verbose && !sdkEnabled) {
            // Each early return must assign every final field before leaving, as Java requires.
            cacheFile = null;
            excluded = false;
            disableReason = null;
            included = false;
            disabled = true;
            return;
        }

        // same for Android SDKs below 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            cacheFile = null;
            excluded = false;
            disableReason = null;
            included = false;
            disabled = true;
            Apptimize.printMessage(STRINGS[14]);
            return;
        }

        // find the name of the current process
        if (sdkEnabled) {
            try {
                int pid = android.os.Process.myPid();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(STRINGS[13]);
                // Any exception from the lookup, including one from a null process list, is caught
                // below and leaves the name empty.
                for (ActivityManager.RunningAppProcessInfo app : activityManager.getRunningAppProcesses()) {
                    if (app.pid == pid) {
                        processName = app.processName;
                        break;
                    }
                }
            } catch (final Exception e) {
                // the process name stays empty
            }
        }

        // File names depend on processName, so the lookup above has to come first.
        primaryRecord = FileStore.readPrimaryRecord(context, settings, logFileName());
        if (primaryRecord != null) {
            Logger.debug(TAG, STRINGS[20] + primaryRecord.getDate().getTime() + " " + primaryRecord.getDate() + STRINGS[15] + primaryRecord.getText());
        }

        secondaryRecord = FileStore.readSecondaryRecord(context, settings, recordFileName());
        if (secondaryRecord != null) {
            Logger.debug(TAG, STRINGS[22] + secondaryRecord.getDate().getTime() + " " + secondaryRecord.getDate());
        }

        // Disk reads are allowed on this thread only for the cache read, and the earlier policy is
        // restored in finally even if the read throws.
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskReads();
        try {
            cacheFile = new File(context.getCacheDir(), cacheFileName());
            disableReason = readCacheFile();
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }

        // a leftover cache file means this device was disabled, so record it
        if (disableReason != null) {
            // The device is recorded before the file is deleted, so the next construction no
            // longer sees this leftover.
            recordDevice();
            cacheFile.delete();
        }

        // When the first piece of the primary record's text equals a fixed marker, a second reason
        // replaces any reason from the cache file.
        if (primaryRecord != null && primaryRecord.getText() != null && primaryRecord.getText().length() > 0) {
            String[] parts = primaryRecord.getText().split("");
            if (parts.length > 0 && parts[0].equals(STRINGS[16])) {
                disableReason = STRINGS[17];
                recordDevice();
            }
        }

        // the primary record was written less than a minute after the secondary record
        if (disableReason == null && primaryRecord != null && secondaryRecord != null) {
            long primaryTime = primaryRecord.getDate().getTime();
            long disableTime = secondaryRecord.getDate().getTime();
            // With the secondary record at 1,000,000 ms, a primary at 1,030,000 matches because it
            // is below 1,060,000, while one at 1,070,000 does not; any primary dated before the
            // secondary also matches.
            if (primaryTime < disableTime + DateUtils.MINUTE_IN_MILLIS) {
                disableReason = STRINGS[21];
                recordDevice();
            }
        }

        Set<String> excludedDeviceIds = loadSet(STRINGS[23]);
        excluded = excludedDeviceIds.contains(ConditionUtil.getDeviceId());
        Logger.debug(TAG, STRINGS[18] + excluded + STRINGS[12] + excludedDeviceIds);

        Set<String> includedDeviceIds = loadSet(STRINGS[19]);
        included = includedDeviceIds.contains(ConditionUtil.getDeviceId());
        disabled = included;
    }

    /**
     * Returns the file's first token, read with the charset and delimiter from the table, or null
     * when the file is missing or the read fails; an empty file makes next() throw, so it also
     * yields null.
     */
    public String readCacheFile() {

        if (!cacheFile.exists()) {
            return null;
        }

        Scanner scanner = null;
        try {
            scanner = new Scanner(cacheFile, STRINGS[29]);
            return scanner.useDelimiter(STRINGS[30]).next();
        } catch (final Exception e) {
            Logger.debug(TAG, STRINGS[31] + ConditionUtil.exceptionToString(e));
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return null;
    }

    /**
     * Loads the stored id set, adds this device id (a repeat leaves the set unchanged), and writes
     * the set back as a JSON array.
     */
    private void recordDevice() {
        final String deviceId = ConditionUtil.getDeviceId();
        Logger.info(TAG, STRINGS[28] + disableReason);

        // add device to the stored list
        final Set<String> devices = loadSet(STRINGS[26]);
        devices.add(deviceId);

        String json = new JSONArray(devices).toString();
        storeValue(STRINGS[27], json);
    }

    /**
     * The finally block makes the excluded-list check run even if reading or storing the included
     * list throws. Both lists come from readStringSet, so the config's boolean flag can add this
     * device to either one.
     */
    public void applyConfig(JSONObject config) {

        Set<String> excludedDeviceIds = readStringSet(config, STRINGS[9]);
        Set<String> includedDeviceIds;
        try {
            includedDeviceIds = readStringSet(config, STRINGS[8]);
            String json = new JSONArray(includedDeviceIds).toString();
            storeValue(STRINGS[7], json);
        } finally {
            if (excludedDeviceIds.contains(ConditionUtil.getDeviceId())) {
                boolean shouldNotify;
                // shouldNotify is true only on the switch from enabled to disabled, so repeated
                // configs call onDeviceDisabled once; the call happens outside the lock so the
                // callback does not run while holding this monitor.
                synchronized (this) {
                    shouldNotify = !disabled;
                    disabled = true;
                    included = true;
                }

                if (shouldNotify) {
                    Apptimize.onDeviceDisabled();
                }
            }
        }
    }

    /**
     * The device id is always appended, and a known process name is inserted before it, so each
     * process gets its own cache file.
     */
    private String cacheFileName() {
        if (processName.equals("")) {
            return STRINGS[5] + ConditionUtil.getDeviceId();
        } else {
            return STRINGS[6] + processName + "" + ConditionUtil.getDeviceId();
        }
    }

    /**
     * Gives each named process its own log file name, with no suffix when the name is unknown.
     */
    private String logFileName() {
        if (processName.equals("")) {
            return STRINGS[41];
        } else {
            return STRINGS[42] + processName;
        }
    }

    private String sharedFileName() {
        return STRINGS[32];
    }

    /**
     * Builds the secondary record's file name the same way, suffixed by the process name when one
     * is known.
     */
    private String recordFileName() {
        if (processName.equals("")) {
            return STRINGS[25];
        } else {
            return STRINGS[24] + processName;
        }
    }

    public synchronized boolean isDisabled() {
        return disabled;
    }

    /**
     * Resolves the log file name through FileStore and returns its absolute path.
     */
    public String getLogPath(final Context context) {
        final File logFile = FileStore.getFile(context, logFileName());
        return logFile.getAbsolutePath();
    }

    /**
     * The same shared name is placed under AppUtils' cache directory or FileStore's location,
     * depending on the flag.
     */
    public String getSharedPath(final Context context) {
        if (Flags2.useSharedDirectory) {
            final File sharedFolder = AppUtils.getCacheDirectory(context);
            final File sharedFile = new File(sharedFolder, sharedFileName());
            return sharedFile.getAbsolutePath();
        } else {
            final File sharedFile = FileStore.getFile(context, sharedFileName());
            return sharedFile.getAbsolutePath();
        }
    }

    public synchronized void setDisabled(boolean newDisabled) {
        disabled = newDisabled;
    }

    /**
     * Returns false without logging when the SDK is active. When disabled, it prefixes the message
     * with a header, choosing the included text first, then the verbose text, then the default,
     * and adds the reason when one is set.
     */
    public boolean log(final ApptimizeOptions.LogLevel level, final String tag, final String message) {
        if (isDisabled()) {
            final String enabledMessage;

            if (included) {
                enabledMessage = STRINGS[35] + ConditionUtil.getDeviceId() + STRINGS[38];
            } else if (verbose) {
                enabledMessage = STRINGS[37];
            } else {
                enabledMessage = STRINGS[36];
            }

            final String reasonPrefix = disableReason != null ? STRINGS[39] + disableReason + "" : "";

            final String multiLineMessage = enabledMessage + reasonPrefix + STRINGS[40] + message;

            switch (level) {
                case Debug:
                    Logger.debug(tag, multiLineMessage);
                    break;

                case Info:
                    Logger.info(tag, multiLineMessage);
                    break;

                case Warning:
                    Logger.warning(tag, multiLineMessage);
                    break;

                case Error:
                    Logger.error(tag, multiLineMessage);
                    break;

                case Verbose:
                    Logger.verbose(tag, multiLineMessage);
                    break;

                // Any other level logs nothing, but the method still returns true.
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the write and flush succeed and close does not throw. An unsupported
     * charset name throws an IOException from getBytes, so the method then returns false.
     */
    public synchronized boolean writeCache(String string) {
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            boolean success = false;
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(cacheFile);
                byte[] bytes = string.getBytes(STRINGS[3]);
                stream.write(bytes, 0, bytes.length);
                stream.flush();
                success = true;
            } catch (final IOException e) {

            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (final IOException e) {
                        // Returning here overrides success, so a failed close reports false even
                        // after a complete write.
                        return false;
                    }
                }
            }
            return success;
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
    }

    /**
     * The result of delete is ignored, so a cache file that is already gone is not an error.
     */
    public synchronized void clearCache() {
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
    }

    /**
     * Active only when the device is neither in the stored excluded set nor flagged disabled.
     */
    public synchronized boolean isActive() {
        return !excluded && !disabled;
    }

    /**
     * A missing key gives an empty set. A JSON error is logged, and the set holds whatever was
     * added before the error, which is nothing if the text does not parse.
     */
    private synchronized Set<String> loadSet(String key) {
        Set<String> set = new HashSet<String>();

        String string = PrefsStore.getInstance().getString(appContext, key, null);
        if (string != null) {
            try {
                JSONArray array = new JSONArray(string);
                for (int i = 0; i < array.length(); i++) {
                    set.add(array.getString(i));
                }
            } catch (final JSONException e) {
                Logger.error(TAG, STRINGS[4], e);
            }
        }

        return set;
    }

    private synchronized void storeValue(String key, String json) {
        final PrefsStore prefsStore = PrefsStore.getInstance();
        prefsStore.putString(appContext, key, json);
    }

    /**
     * A missing array gives an empty set, and entries that fail to read are logged and skipped.
     * When the config's boolean flag is true, this device's id is added as well.
     */
    private static Set<String> readStringSet(JSONObject json, String name) {
        Set<String> deviceIds = new HashSet<String>();

        JSONArray deviceIdsJson = json.optJSONArray(name);
        if (deviceIdsJson != null) {
            for (int i = 0; i < deviceIdsJson.length(); i++) {
                try {
                    String deviceId = deviceIdsJson.getString(i);
                    deviceIds.add(deviceId);
                } catch (final JSONException e) {
                    Logger.error(TAG, STRINGS[10], e);
                }
            }
        }

        if (json.optBoolean(STRINGS[11])) {
            deviceIds.add(ConditionUtil.getDeviceId());
        }

        return deviceIds;
    }


    /**
     * The primary record is reported once and then cleared. The disable reason is never cleared,
     * so every call reports it again; without a reason, an excluded device gets an event with no
     * arguments.
     */
    public void flushPending(final ApptimizeSettings settings) {
        if (primaryRecord != null) {
            Map<String, Object> eventArgs = new HashMap<String, Object> ();
            if (primaryRecord.getText() != null && primaryRecord.getText().length() > 0) {
                eventArgs.put(STRINGS[33], primaryRecord.getText());
            }
            settings.getEventTracker().logEvent(EventType2.RECORD_FOUND, eventArgs);
            primaryRecord = null;
        }
        if (disableReason != null && disableReason.length() != 0) {
            Map<String, Object> eventArgs = new HashMap<String, Object> ();
            eventArgs.put(STRINGS[34], disableReason);
            settings.getEventTracker().logEvent(EventType2.DEVICE_DISABLED, eventArgs);
        } else if (excluded) {
            settings.getEventTracker().logSimpleEvent(EventType2.DEVICE_DISABLED);
        }

    }

    // Processes old Apptimize data files.
    public static void cleanOldFiles(Context context, ApptimizeSettings settings) {

        // listFiles returns null when the directory is missing or cannot be read, and the check
        // below skips that case.
        final File cacheFolder = FileStore.getDirectory(context);
        final File[] files = cacheFolder.listFiles();

        if (files != null && files.length > 0) {

            for (final File file : files) {
                String filename = file.getName();
                if (filename.startsWith(STRINGS[2]) || filename.startsWith(STRINGS[0]) || filename.startsWith(STRINGS[1])) {
                    // Each file whose name starts with one of three prefixes is passed to
                    // readPrimaryRecord. The returned record is discarded, so only that read's own
                    // effects matter.
                    FileStore.readPrimaryRecord(context, settings, filename);
                }
            }
        }
    }
}
