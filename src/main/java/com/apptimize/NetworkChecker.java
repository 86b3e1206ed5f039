/*
 * Decides whether network work should be skipped. isOffline returns true while the enabled flag is
 * set, and otherwise asks checkNetwork, which queries ConnectivityManager at most once per 1000
 * units of ClockSync elapsed time and keeps the answer in static fields shared by all instances.
 * The constructor loads the enabled flag from PrefsStore, and a non-null constructor argument
 * overrides it. Each setEnabled call stores the flag, publishes the change through the
 * MethodBinder-built listener with a LongFlagSupplier version provider, and persists it. The
 * Component lifecycle callbacks do nothing.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker implements Component {
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
    };
    private static final String TAG = NetworkChecker.class.getSimpleName();
    private final Context context;
    private ApptimizeSettings settings;
    private ConfigFetcher listener;

    /**
     * When true, isOffline reports offline without looking at the network.
     */
    boolean enabled = false;
    /**
     * Elapsed time of the last real check, null until the first one; static, so the throttle is
     * shared across instances.
     */
    public static Long lastCheck;
    /**
     * The last computed result, returned unchanged between throttled checks.
     */
    private static boolean offline;

    // Strings are stored XOR-encoded with a rotating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void notifyChanged() {
    }

    public NetworkChecker(Context context, Boolean networkEnabled, ApptimizeSettings settings) {
        this.context = context.getApplicationContext();
        this.settings = settings;

        // The listener is first built with no bound method, so it is non-null even if the
        // reflective lookup below fails; that failure is only logged.
        this.listener = new MethodBinder(this).build(settings.getThreadGuard());
        try {
            this.listener = new MethodBinder(this)
                    .bindMethod(STRINGS[8], NetworkChecker.class.getDeclaredMethod("", boolean.class))
                    .build(settings.getThreadGuard());
        } catch (NoSuchMethodException e) {
            Logger.warning(TAG, STRINGS[7], e);
        }
        PrefsStore prefs = PrefsStore.getInstance();
        // The persisted value is read first; a non-null constructor argument then replaces it
        // through setEnabled, which also publishes the change and writes it back.
        this.enabled = prefs.getBoolean(context, STRINGS[6], false);
        if (networkEnabled != null) {
            this.setEnabled(networkEnabled);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void reload() {
    }

    /**
     * This locks the instance, while the static checkNetwork locks the class, so a call holds both
     * locks in that order.
     */
    public synchronized boolean isOffline() {
        if (enabled) {
            Logger.info(TAG, STRINGS[5]);
            return true;
        }
        return checkNetwork(this.context,this.settings.getClock());
    }

    public synchronized static boolean checkNetwork(Context context, ClockSync clock) {
        boolean enableApptimize = BuildConfig2.flag;
        //Throttle checks
        long time = clock.elapsedTime();
        // For example, with lastCheck 5000, a time of 5600 returns the cached value and a time of
        // 6000 triggers a new check.
        if (lastCheck == null || time >= lastCheck + 1000) {
            // Without the permission, the network check is skipped and the result is online.
            if (context.getApplicationContext().checkCallingOrSelfPermission(STRINGS[2]) == PackageManager.PERMISSION_GRANTED) {
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(STRINGS[4])).getActiveNetworkInfo();
                // No active network, or one that is neither connected nor connecting, means
                // offline; when BuildConfig2.flag is set, every branch ends with offline false.
                if (info == null || !info.isConnectedOrConnecting()) {
                    Logger.info(TAG, STRINGS[3]);
                    offline = true;
                    if (enableApptimize) {
                        offline = false;
                    }
                } else {
                    offline = false;
                }
                if (enableApptimize) {
                    offline = false;
                }
            } else {
                offline = false;
            }
            // The timestamp is updated on both the permission and no-permission paths, so the
            // throttle applies to each.
            lastCheck = time;
        }
        return offline;
    }

    public synchronized boolean isEnabled() {
        return this.enabled;
    }

    private synchronized void storeEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Order is store, publish, persist, all while holding the instance lock.
     */
    public synchronized void setEnabled(boolean enabled) {
        this.storeEnabled(enabled);
        this.listener.publishCall(STRINGS[1], createVersionProvider(), new Object[]{enabled});
        PrefsStore prefs = PrefsStore.getInstance();
        prefs.putBoolean(context, STRINGS[0], enabled);
    }

    @Override
    public ValueSupplier<Long> createVersionProvider() {
        return new LongFlagSupplier(this);
    }
}
