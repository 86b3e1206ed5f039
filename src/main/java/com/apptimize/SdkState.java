/*
 * Decides the SDK mode on each init call and keeps it in static fields that getStateValue and the
 * is-methods read. init first loads an override from Flags2.sdkMode or from a stored file. It then
 * picks the mode from that override, the requested mode and the sampling policy, using the low
 * bits of the session UUID as a fixed fraction whenever it has to sample. DISABLED also serves as
 * the marker for no override, and a DISABLED result is turned into DEFAULT before it is logged.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class SdkState {

    private static final String TAG;
    private static SdkMode state;
    private static SdkMode overrideState;

    private static final String[] strings;

    public static void init(Context context, SdkMode requestedState, String sessionId, SamplingPolicy apiSamplingPolicy) {
        // The requested mode is stored before the session id is parsed, so an invalid or null id,
        // which makes UUID.fromString throw, leaves the requested mode in place; that early return
        // also skips the DEFAULT substitution and the log.
        state = requestedState;
        loadState(context);

        UUID session;
        try {
            session = UUID.fromString(sessionId);
        } catch (Exception e) {
            return;
        }

        if (apiSamplingPolicy.skipsSampling()) {
            // without sampling: stored state first, then the policy, then the requested state
            if (overrideState != SdkMode.DISABLED) {
                state = overrideState;
            } else if (apiSamplingPolicy.prefersEnabled()) {
                state = SdkMode.ENABLED;
            } else {
                state = requestedState;
            }
        } else if (overrideState != SdkMode.DISABLED) {
            state = overrideState;
        } else if (requestedState != SdkMode.DISABLED) {
            state = requestedState;
        } else if (apiSamplingPolicy.prefersEnabled()) {
            // sample the session into enabled, and enabled sessions further into sampled
            state = isSampledFor(session, SdkMode.ENABLED) ? SdkMode.ENABLED : SdkMode.NOT_SAMPLED;
            // Both checks use the same session fraction, so a session becomes SAMPLED only if its
            // fraction is below both ENABLED's and SAMPLED's fractions.
            if (state == SdkMode.ENABLED && isSampledFor(session, SdkMode.SAMPLED)) {
                state = SdkMode.SAMPLED;
            }
        } else if (isSampledFor(session, SdkMode.SUSPENDED)) {
            state = SdkMode.SUSPENDED;
        } else if (isSampledFor(session, SdkMode.SAMPLED)) {
            state = SdkMode.SAMPLED;
        }

        if (state == SdkMode.DISABLED) {
            state = SdkMode.DEFAULT;
        }
        Logger.info(TAG, strings[0] + state.getValue());
    }

    static {
        strings = new String[]{
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
        TAG = SdkState.class.getSimpleName();
        state = SdkMode.DISABLED;
        overrideState = SdkMode.DISABLED;
    }

    // Strings are stored XOR-masked with a repeating five-value key
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[position] ^= key;
            position++;
        }
        return new String(chars).intern();
    }

    public static int getStateValue() {
        return state.getValue();
    }

    public static boolean isEnabled() {
        return state == SdkMode.ENABLED || state == SdkMode.SAMPLED;
    }

    public static boolean isSuspended() {
        return state == SdkMode.SUSPENDED;
    }

    public static boolean isSampled() {
        return state == SdkMode.SAMPLED;
    }

    private static boolean isSampledFor(UUID session, SdkMode mode) {
        if (overrideState == mode) {
            return true;
        }
        // Takes the low 28 bits of the UUID and divides them by 2^28 - 1 = 268435455, giving a
        // fraction in [0, 1]. For example, low bits of 134217728 give about 0.5, which passes only
        // if the mode's fraction is above 0.5. An override equal to the mode returns true before
        // this check.
        long least = session.getLeastSignificantBits() & ((1L << 28) - 1);
        double fraction = least / ((double) ((1L << 28) - 1));
        return fraction < mode.getFraction();
    }

    private static void loadState(Context context) {
        // A Flags2.sdkMode other than DISABLED takes precedence, and the file is then not read.
        if (Flags2.sdkMode != SdkMode.DISABLED) {
            overrideState = Flags2.sdkMode;
            Logger.info(TAG, strings[4] + overrideState.getValue());
            return;
        }

        overrideState = SdkMode.DISABLED;

        long value = SdkMode.DISABLED.getValue();
        File stateFile = new File(strings[1], strings[3]);
        String str = ConditionUtil.readFile(stateFile);

        if (str != null) {
            try {
                // If the content does not parse, the failure is logged and value keeps DISABLED's
                // number.
                value = Long.parseLong(str);
            } catch (Exception e) {
                Logger.error(TAG, strings[5] + str, e);
            }
        }

        // A number that matches no mode leaves overrideState at DISABLED, which means no override.
        for (SdkMode mode : SdkMode.values()) {
            if (mode.getValue() == value) {
                overrideState = mode;
                break;
            }
        }

        if (str != null) {
            Logger.info(TAG, strings[2] + overrideState.getValue());
        }
    }
}
