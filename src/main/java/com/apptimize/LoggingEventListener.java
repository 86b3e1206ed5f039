/*
 * Logs information about experiments and variants while visiting them, using messages built at
 * class load. The three setters must be called before any accept method, since both overrides read
 * session, and the ExperimentInfo override also reads settings and flags without null checks.
 * Every override returns true, as the inherited methods do, so logging never changes the visit
 * outcome.
 */
package com.apptimize;

/**
 * Visitor that logs all relevant information.
 */
class LoggingEventListener extends DefaultEventVisitor {
    private static final String[] messages;
    private FeatureFlags flags;
    private SetFilter settings;
    private ContextHolder session;

    static {
        String[] temp = new String[8];
        temp[0] = decode("");
        temp[1] = decode("");
        temp[2] = decode("");
        temp[3] = decode("");
        temp[4] = decode("");
        temp[5] = decode("");
        temp[6] = decode("");
        temp[7] = decode("");
        messages = temp;
    }

    // Each character is XORed with a repeating five-value key.
    private static String decode(String encoded) {
        char[] array = encoded.toCharArray();
        int i = 0;
        while (i < array.length) {
            int xorResult_int;
            switch (i % 5) {
                case 0:
                    xorResult_int = 72;
                    break;
                case 1:
                    xorResult_int = 71;
                    break;
                case 2:
                    xorResult_int = 28;
                    break;
                case 3:
                    xorResult_int = 100;
                    break;
                default:
                    xorResult_int = 97;
                    break;
            }
            array[i] = (char) (array[i] ^ xorResult_int);
            i++;
        }
        return new String(array).intern();
    }

    LoggingEventListener() {
    }

    void setContextVisitor(ContextHolder session) {
        this.session = session;
    }

    void setControlsVisitor(SetFilter settings) {
        this.settings = settings;
    }

    void setFeatureFlags(FeatureFlags flags) {
        this.flags = flags;
    }

    @Override
    public boolean accept(final Experiment2 e) {
        // Logs only while the context holder is neither disabled nor suspended.
        if (!session.isDisabled() && !session.isSuspended()) {
            Logger.info(ExperimentRequestQueue.tag, messages[7]);
        }

        return true;
    }

    @Override
    public boolean accept(final ExperimentInfo info) {
        // The three blocks below are checked independently, so one variant can be logged up to
        // three times.
        if (!session.isDisabled() && !session.isSuspended()) {
            Logger.info(ExperimentRequestQueue.tag, messages[5] + info.getExperimentName() + messages[3] + info.getVariantName());
            if (settings.isVerbose()) {
                Logger.verbose(ExperimentRequestQueue.tag, messages[4]);
            }
        }

        // When verbose and BuildConfig2.enabled is false, the method returns before the feature
        // flag check; for example verbose with that build setting off logs the first two blocks
        // and skips the third.
        if (settings.isVerbose()) {
            Logger.info(ExperimentRequestQueue.tag, messages[6] + info.getVariantName() + messages[1] + info.getExperimentName());
            if (!BuildConfig2.enabled) {
                return true;
            }
        }

        // Reached when settings are not verbose, or when they are verbose and BuildConfig2.enabled
        // is true.
        if (flags.isEnabled()) {
            Logger.info(ExperimentRequestQueue.tag, messages[0] + info.getVariantName() + messages[2] + info.getExperimentName());
        }

        return true;
    }
}
