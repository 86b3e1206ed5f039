/*
 * Collects static helpers that inspect the host Android app and device: version tracking across
 * launches, debuggability from signing certificates, CPU ABI checks, process and component layout,
 * lookup of the current Activity, and hand-off of work to the main thread. Package-info queries go
 * through getPackageInfo, which spends a shared call budget held in Flags2. Its callers catch that
 * RuntimeException together with NameNotFoundException and fall back to a default. Several answers
 * are computed on first use and kept in static fields for the life of the process: the first-run
 * and upgrade flags, the debuggable flag and the CPU ABI. Keys, log text and reflection names come
 * from a string table decoded once when the class loads.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    // Encoded string table, decoded once when the class is loaded.
    private static final String[] STRINGS;

    static {
        // Entries are looked up by position everywhere in the class, so reordering or removing one
        // shifts every later lookup.
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            // This is the first static initializer, so signatureTokens, declared further down, is
            // built from entries that are already decoded.
            STRINGS[n] = decode(encoded[n]);
        }
    }

    /**
     * Reverses a repeating five-key XOR: each character is XORed with the key chosen by its index
     * modulo 5, so index 7 gives 7 % 5 = 2 and key 45. XOR with the same key twice restores a
     * character, so the same routine both encodes and decodes. The result is interned, so equal
     * decoded strings share one instance.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            final int key;
            switch (n % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    public static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Set by getCpuAbi on its first call and not reset afterwards.
     */
    private static String cpuAbi = null;
    /**
     * Stays null until isDebuggable computes it, which happens under the class lock.
     */
    private static Boolean debuggable = null;
    /**
     * checkVersion fills this together with upgraded, so the two are always computed as a pair;
     * null means not yet computed.
     */
    private static Boolean firstRun = null;
    private static Boolean upgraded = null;
    private static Thread workerThread = null;

    /**
     * Chosen once at class load. It stays null if no main looper exists then, and runOnMainThread
     * falls back to a thread pool in that case.
     */
    private static Handler mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;

    private static Set<Integer> cachedPids = null;

    /**
     * Runs checkVersion lazily. That call also fills upgraded, so whichever of isFirstRun or
     * isUpgraded runs first stores the version in prefs, and the other reuses the result. The
     * settings argument is only passed along.
     */
    public static boolean isFirstRun(final Context context, final ApptimizeSettings settings) {
        if (firstRun == null) {
            checkVersion(context, settings);
        }
        return firstRun;
    }

    public static boolean isUpgraded(final Context context, final ApptimizeSettings settings) {
        if (upgraded == null) {
            checkVersion(context, settings);
        }
        return upgraded;
    }

    /**
     * Compares the string "versionName versionCode" (for example "2.1 35") with the value saved in
     * prefs. No saved value makes both first run and upgraded true. A different saved value makes
     * only upgraded true. An equal value leaves both false. A new value is written only when it
     * differs from the saved one.
     */
    private static void checkVersion(final Context context, final ApptimizeSettings settings) {
        // The defaults are set before the lookup so that a failed package query leaves both flags
        // false rather than null. A null flag would make the unboxing return in isFirstRun or
        // isUpgraded throw.
        firstRun = false;
        upgraded = false;
        PackageInfo packageInfo;
        try {
            packageInfo = AppUtils.getPackageInfo(context, 0);
        } catch (final PackageManager.NameNotFoundException | RuntimeException ex) {
            Logger.error(TAG, STRINGS[44], ex);
            return;
        }

        final String newVersion = packageInfo.versionName + " " + packageInfo.versionCode;

        final String currentVersion = PrefsStore.getInstance().getString(context, STRINGS[43], null);

        firstRun = (currentVersion == null);

        if ((currentVersion != null) && newVersion.equals(currentVersion)) {
            return;
        }

        upgraded = true;

        PrefsStore.getInstance().putString(context, STRINGS[43], newVersion);
    }

    /**
     * Reads the id from prefs through the application context. On a miss, it passes an
     * InstallIdStore that shares the same holder to PrefsStore.execute, then returns whatever the
     * holder contains once execute returns.
     */
    public static String getStoredId(final Context context, final ApptimizeSettings settings) {

        final Context c = context.getApplicationContext();

        // The AtomicReference serves as a mutable holder that InstallIdStore can fill in.
        final AtomicReference<String> ret = new AtomicReference<>(null);

        ret.set(PrefsStore.getInstance().getString(c, STRINGS[32], null));

        if (ret.get() == null) {
            PrefsStore.getInstance().execute(c, new InstallIdStore(ret));
        }

        return ret.get();
    }

    public static String getStoredValue(final Context context) {
        return PrefsStore.getInstance().getString(context, STRINGS[27], null);
    }

    /**
     * Hands a StringResultListener for the given key to PrefsStore.execute.
     */
    public static void registerListener(final Context context, final String key) {
        PrefsStore.getInstance().execute(context, new StringResultListener(key));
    }

    public static boolean isMainThread() {
        // A thread without a looper gets null from myLooper, so the comparison is false there.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Relies on findActivity, so on the reflective path the focus reported belongs to whichever
     * unpaused Activity was found, not necessarily to the caller's.
     */
    public static boolean isActivityFocused(final Context context) {
        final Activity activity = findActivity(context);
        return activity != null && activity.hasWindowFocus();
    }

    /**
     * Returns the Activity behind the given context, or otherwise the first
     * Activity that the ActivityThread does not report as paused.
     *
     * @return the Activity found, or null if there is none.
     */
    public static Activity findActivity(final Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }

        // Only one level of ContextWrapper is unwrapped; deeper wrapper chains fall through to the
        // reflective search.
        if (context instanceof ContextWrapper) {
            final Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }

        //Next try to find the visible Activity, from the ActivityThread
        if (MethodHookManager.isInitialized()) {
            // The reflective search runs only when MethodHookManager is initialized. The finally
            // block calls releaseDelegate after every attempt, whether it returned an Activity,
            // failed, or found none.
            try {
                // Loads a class named by a table entry, calls its static no-argument method to get
                // an instance, then reads a private map field from that instance.
                final Class<?> activityThreadClass = Class.forName(STRINGS[6]);
                final Object activityThread = activityThreadClass.getMethod(STRINGS[11]).invoke(null);
                final Field activitiesField = activityThreadClass.getDeclaredField(STRINGS[2]);

                activitiesField.setAccessible(true);

                final Map activities = (Map) activitiesField.get(activityThread);
                if (activities != null) {
                    // Returns the first record whose paused flag is false, so the map's iteration
                    // order decides which record wins when several are unpaused.
                    for (final Object activityRecord : activities.values()) {
                        final Class activityRecordClass = activityRecord.getClass();
                        final Field pausedField = activityRecordClass.getDeclaredField(STRINGS[5]);
                        pausedField.setAccessible(true);
                        if (!pausedField.getBoolean(activityRecord)) {
                            final Field activityField = activityRecordClass.getDeclaredField(STRINGS[3]);
                            activityField.setAccessible(true);
                            return (Activity) activityField.get(activityRecord);
                        }
                    }
                }
            } catch (final ClassNotFoundException e) {
                // Each reflection failure is only logged at debug level, and the method then falls
                // through to return null.
                Logger.debug(TAG, STRINGS[0], e);
            } catch (final IllegalAccessException e) {
                Logger.debug(TAG, STRINGS[7], e);
            } catch (final InvocationTargetException e) {
                Logger.debug(TAG, STRINGS[10], e);
            } catch (final NoSuchFieldException e) {
                Logger.debug(TAG, STRINGS[8], e);
            } catch (final NoSuchMethodException e) {
                Logger.debug(TAG, STRINGS[12], e);
            } catch (final ClassCastException e) {
                Logger.debug(TAG, STRINGS[4], e);
            } catch (final NullPointerException e) {
                Logger.debug(TAG, STRINGS[9], e);
            } catch (final Exception e) {
                Logger.debug(TAG, STRINGS[1], e);
            } finally {
                MethodHookManager.releaseDelegate();
            }
        }

        return null;
    }

    /**
     * Synchronized so that concurrent first calls compute and store the flag once. Later calls
     * return the cached value even if they pass different settings.
     */
    public static synchronized boolean isDebuggable(final Context context, final ApptimizeSettings settings) {
        if (debuggable == null) {
            debuggable = checkDebuggable(context, settings);
        }
        return debuggable;
    }

    /**
     * Returns true at the first match: either the debuggable flag in the context's application
     * info, or a signing certificate whose subject contains every token in signatureTokens. A
     * failure to read the package info or to create the certificate factory yields false.
     */
    private static boolean checkDebuggable(final Context context, final ApptimizeSettings settings) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        final PackageInfo packageInfo;
        try {
            packageInfo = AppUtils.getPackageInfo(context, PackageManager.GET_SIGNATURES);
        } catch (final PackageManager.NameNotFoundException | RuntimeException ex) {
            Logger.verbose(TAG, STRINGS[28], ex);
            return false;
        }

        final CertificateFactory certFactory;
        try {
            certFactory = CertificateFactory.getInstance(STRINGS[30]);
        } catch (final CertificateException ex) {
            Logger.verbose(TAG, STRINGS[29], ex);
            return false;
        }

        // Certificates are checked in array order. If one fails to parse, the failure is logged
        // and the loop moves on to the next.
        for (final Signature signature : packageInfo.signatures) {
            try {
                final ByteArrayInputStream in = new ByteArrayInputStream(signature.toByteArray());
                final X509Certificate cert = (X509Certificate) certFactory.generateCertificate(in);

                final String subjectName = cert.getSubjectX500Principal().getName();
                // Splitting on commas turns the RFC 2253 subject name into its attribute=value
                // parts. containsAll then requires each token to equal one of those parts exactly.
                final String[] subjectParts = subjectName.split(",");
                final Set<String> subjectSignatureTokens = new HashSet<>(Arrays.asList(subjectParts));

                if (subjectSignatureTokens.containsAll(signatureTokens)) {
                    return true;
                }

                // This is reached only when the certificate does not match. If packageInfo marks
                // the app debuggable and settings is present, a CERTIFICATE event carrying the
                // certificate is dispatched.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                        && settings != null) {
                    final CertificateEvent event = new CertificateEvent(cert);
                    settings.getEventDispatcher().dispatch(EventType2.CERTIFICATE, event);
                }
            } catch (final CertificateException ex) {
                Logger.warning(TAG, STRINGS[31], ex);
            }
        }
        return false;
    }

    private static final Set<String> signatureTokens = new HashSet<>(Arrays.asList(STRINGS[54], STRINGS[53], STRINGS[55]));

    /**
     * A name set in options wins. Otherwise the result is the model plus the first six characters
     * of the install id, so model "X1" with id "a1b2c3d4" gives "X1 a1b2c3". An id shorter than
     * six characters makes substring throw.
     */
    public static String getDeviceName(final ApptimizeOptions options, final String installId) {
        if (options.getDeviceName() != null) {
            return options.getDeviceName();
        }
        return Build.MODEL + " " + installId.substring(0, 6);
    }

    /**
     * Builds a flat object with five entries: two fixed table values, the OS release, the
     * isDeviceAdmin flag, and the app version. The version comes from getVersionName, which
     * returns a table default instead of throwing.
     */
    public static JSONObject buildDeviceInfo(final Context context, final boolean isDeviceAdmin) throws JSONException {
        final JSONObject deviceInfo = new JSONObject();
        deviceInfo.put(STRINGS[13], STRINGS[18]);
        deviceInfo.put(STRINGS[16], STRINGS[19]);
        deviceInfo.put(STRINGS[14], Build.VERSION.RELEASE);
        deviceInfo.put(STRINGS[15], isDeviceAdmin);
        deviceInfo.put(STRINGS[17], getVersionName(context));
        return deviceInfo;
    }

    public static String getCpuAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        }

        // Before Lollipop, the single Build.CPU_ABI value is used; from Lollipop on, the first and
        // most preferred entry of SUPPORTED_ABIS is used. Concurrent first calls compute the same
        // value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cpuAbi = Build.CPU_ABI;
        } else {
            cpuAbi = Build.SUPPORTED_ABIS[0];
        }
        return cpuAbi;
    }

    public static boolean isArmCompatible() {
        final String cpuAbi = AppUtils.getCpuAbi();
        // Requires the ABI to start with one table prefix, to differ from one specific table
        // value, and to fail isX86.
        return cpuAbi.startsWith(STRINGS[22]) && !cpuAbi.equals(STRINGS[21]) && !isX86();
    }

    public static boolean isX86() {
        final String cpuAbi = AppUtils.getCpuAbi();
        return cpuAbi.equals(STRINGS[37]) || cpuAbi.startsWith(STRINGS[38]);
    }

    public static boolean is64Bit() {
        // Decided by the suffix of the cached ABI alone.
        return AppUtils.getCpuAbi().endsWith(STRINGS[39]);
    }

    public static boolean isPrimaryAbi() {
        // An exact match of the cached ABI against one table entry.
        return AppUtils.getCpuAbi().equals(STRINGS[23]);
    }

    /**
     * On the main thread the ClipboardTask runs inline. Otherwise it runs on a new NamedThread,
     * and the caller blocks in join until that thread ends.
     */
    public static void runOnMainThreadAndWait(final Context context, final ClipData data, final String event) {
        final Runnable task = new ClipboardTask(context, data, event);

        if (isMainThread()) {
            task.run();
        } else {
            final Thread thread = new NamedThread(task, event);
            thread.start();

            try {
                thread.join();
            } catch (final InterruptedException ex) {
                Logger.info(TAG, STRINGS[49] + event + STRINGS[50]);
                // Restores the interrupt flag that join cleared, so code further up the stack
                // still sees it. The worker thread keeps running.
                Thread.currentThread().interrupt();
            }
        }
    }

    public static boolean isMainProcess(final Context context) {
        try {
            // Compares the process name declared for the application with the name from
            // getCurrentProcessName. Any failure of the package query gives false.
            return AppUtils.getPackageInfo(context, 0).applicationInfo.processName.equals(getCurrentProcessName(context));
        } catch (final PackageManager.NameNotFoundException | RuntimeException ex) {
            Logger.warning(TAG, STRINGS[34]);
        }
        return false;
    }

    public static boolean hasActivityInOtherProcess(final Context context) {
        try {
            // A failed package query returns true, so callers treat an unknown layout as
            // multi-process.
            final PackageInfo packageInfo = AppUtils.getPackageInfo(context, PackageManager.GET_ACTIVITIES);
            // A null activities array is replaced with an empty one, so the loop then does
            // nothing.
            for (final ActivityInfo info : packageInfo.activities != null ? packageInfo.activities : new ActivityInfo[0]) {
                if (!info.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
            }
        } catch (final PackageManager.NameNotFoundException | RuntimeException ex) {
            Logger.warning(TAG, STRINGS[33]);
            return true;
        }
        return false;
    }

    public static boolean hasComponentInOtherProcess(final Context context) {
        // Checks activities first, then receivers, services and providers with one combined query.
        // The first component whose process name differs from the application's returns true, and
        // a query failure also returns true.
        if (hasActivityInOtherProcess(context)) {
            return true;
        }

        try {
            final PackageInfo packageInfo = AppUtils.getPackageInfo(context, PackageManager.GET_RECEIVERS
                    | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);
            for (final ActivityInfo info : packageInfo.receivers != null ? packageInfo.receivers : new ActivityInfo[0]) {
                if (!info.processName.equals(packageInfo. applicationInfo.processName)) {
                    return true;
                }
            }

            for (final ServiceInfo info : packageInfo.services != null ? packageInfo.services : new ServiceInfo[0]) {
                if (!info.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
            }

            for (final ProviderInfo info : packageInfo.providers != null ? packageInfo.providers : new ProviderInfo[0]) {
                if (!info.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
            }
        } catch (final PackageManager.NameNotFoundException | RuntimeException ex) {
            Logger.warning(TAG, STRINGS[26]);
            return true;
        }

        return false;
    }

    public static String getCurrentProcessName(final Context context) {
        // Scans the running-process list for the entry whose pid equals this process's pid. It
        // returns an empty string when the list is null or has no match.
        final ActivityManager am =
                (ActivityManager) context.getSystemService(STRINGS[42]);
        final List<ActivityManager.RunningAppProcessInfo> processes =
                am.getRunningAppProcesses();

        if (processes == null) {
            Logger.debug(TAG, STRINGS[40]);
        } else {
            for (final ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            }
            Logger.debug(TAG, STRINGS[41]);
        }
        return "";
    }

    /**
     * Searches the app's declared services for an exact class-name match and returns that
     * service's process name. It returns an empty string when nothing matches or the query fails.
     */
    public static String getServiceProcessName(final Context context, final String serviceName) {
        try {
            final PackageInfo packageInfo = AppUtils.getPackageInfo(context, PackageManager.GET_SERVICES);
            if (packageInfo != null && packageInfo.services != null) {
                for (final ServiceInfo info : packageInfo.services) {
                    if (info.name != null && info.name.equals(serviceName)) {
                        return info.processName;
                    }
                }
            }
            Logger.debug(TAG, STRINGS[47] +
                    serviceName + STRINGS[48]);
        } catch (final PackageManager.NameNotFoundException | RuntimeException ex) {
            Logger.warning(TAG, STRINGS[46]);
        }
        return "";
    }

    public static String getVersionName(final Context context) {
        final String versionName;
        try {
            versionName = AppUtils.getPackageInfo(context, 0).versionName;
        } catch (final PackageManager.NameNotFoundException | RuntimeException ex) {
            Logger.error(TAG, STRINGS[24], ex);
            // On a failed package query, a fixed table value is returned instead of the version
            // name.
            return STRINGS[25];
        }
        return versionName;
    }

    /**
     * Only the first character is capitalized, so manufacturer "acme" with model "X1" gives "Acme
     * X1". An empty manufacturer string would throw at charAt(0).
     */
    public static String getDeviceManufacturerAndModel() {
        String manufacturer = Build.MANUFACTURER;
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }

        return manufacturer + " " + Build.MODEL;
    }

    public static boolean isNullOrEmpty(final List l) {
        return l == null || l.isEmpty();
    }

    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(final Activity activity) {
        // Checks only the Activity's runtime class for the annotation. Whether a superclass
        // annotation counts depends on how that annotation is declared.
        return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    /**
     * Wraps the task in a TaskRunnable and posts it to the main looper. If mainHandler was null at
     * class load, the task goes to ThreadPools.executor instead and runs off the main thread.
     */
    public static void runOnMainThread(final MainThreadTask runnable) {
        final TaskRunnable task = new TaskRunnable(null, runnable, null);
        if (mainHandler != null) {
            mainHandler.post(task);
        } else {
            ThreadPools.executor.submit(task);
        }
    }

    public static File getCacheDirectory(final Context context) {
        // Allows disk writes under StrictMode for the duration of mkdirs, and the finally block
        // restores the previous policy even if that call throws. mkdirs' result is ignored.
        final StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final File cacheDirectory = new File(context.getExternalFilesDir(null), STRINGS[20]);
            cacheDirectory.mkdirs();
            return cacheDirectory;
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    public static void tagThreadForTraffic() {
        // Uses the thread id as the tag and adds 100 until the tag leaves -256..-1, a range
        // TrafficStats reserves for system use. For example, an id that truncates to -150 becomes
        // -50 and then 50.
        int tag = (int) Thread.currentThread().getId();
        // keep the tag out of the range -256..-1
        while (tag >= -256 && tag <= -1) {
            tag += 100;
        }
        TrafficStats.setThreadStatsTag(tag);
    }

    /**
     * Appends the separator only between elements, so [a, b, c] with ", " gives "a, b, c". An
     * empty collection gives an empty string.
     */
    public static String joinWithSeparator(final Collection<String> collection, final String separator) {
        final StringBuilder sb = new StringBuilder();
        final Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            sb.append(iter.next());
            if (!iter.hasNext()) {
                continue;
            }
            sb.append(separator);
        }
        return sb.toString();
    }

    public static Date toDate(final Long dateInMs) {
        // Builds a DateWrapper from the milliseconds, with null as its second argument.
        return new DateWrapper(dateInMs, null);
    }

    /**
     * Returns the package info of the running application.  Each call uses
     * up one unit of a call budget; when the budget runs out, this logs and
     * throws a RuntimeException instead.
     *
     * @param context context of the running application
     * @param flags   PackageManager flags for the query
     * @return PackageInfo for the running application
     */
    public static PackageInfo getPackageInfo(final Context context, final int flags) throws PackageManager.NameNotFoundException {
        // A positive budget counts down by one per call, and the call that brings it to zero
        // throws instead of querying. For example, a budget of 3 lets two calls through and fails
        // the third. A zero or negative budget skips the check entirely.
        if (Flags2.packageInfoCallBudget > 0) {
            --Flags2.packageInfoCallBudget;
            if (Flags2.packageInfoCallBudget == 0) {
                Logger.error(TAG, STRINGS[52]);
                throw new RuntimeException(STRINGS[51]);
            }
        }

        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    /**
     * Returns the PIDs of all running app processes
     *
     * @param context context used to reach the ActivityManager
     * @return a set of PIDs
     */
    public static Set<Integer> getRunningPids(final Context context) {
        // A non-null cache is returned as is. Otherwise a new set is built from the
        // running-process list, and it is empty when that list is null.
        if (cachedPids != null) {
            return cachedPids;
        }

        final Set<Integer> pids = new HashSet<>();

        final ActivityManager activityManager = ((ActivityManager) context.getSystemService(STRINGS[36]));
        final List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

        if (procList == null) {
            Logger.info(TAG, STRINGS[35]);
        } else {
            for (final ActivityManager.RunningAppProcessInfo process : procList) {
                pids.add(process.pid);
            }
        }
        return pids;
    }

}
