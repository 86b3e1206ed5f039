package com.apptimize;

/**
 * The options an app gives at setup: the device's name, the log level, the SDK's run mode and how its
 * session is sampled, the server the SDK talks to, the visual editor switch, the offline switch and the
 * debug call log switch.
 */
public class ApptimizeOptions implements SamplingPolicy {
    /**
     * Null unless the app names the device.
     */
    private String deviceName = null;
    /**
     * Warning unless the app sets another level.
     */
    private LogLevel logLevel = LogLevel.Warning;
    private SdkMode sdkMode = SdkMode.DEFAULT;
    private boolean skipsSampling = false;
    private boolean prefersEnabled = false;
    /**
     * Null means the default server is used.
     */
    private String serverHost = null;
    private boolean editorEnabled = false;
    /**
     * Boxed so that null can stand for a switch the app never gave, distinct from false.
     */
    private Boolean offline = null;
    private boolean callLogEnabled = false;

    public String getDeviceName() { return deviceName; }

    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    public LogLevel getLogLevel() { return logLevel; }

    public void setLogLevel(LogLevel logLevel) { this.logLevel = logLevel; }

    public SdkMode getSdkMode() { return sdkMode; }

    public void setSdkMode(SdkMode sdkMode) { this.sdkMode = sdkMode; }

    public boolean skipsSampling() { return skipsSampling; }

    public void setSkipsSampling(boolean skipsSampling) { this.skipsSampling = skipsSampling; }

    public boolean prefersEnabled() { return prefersEnabled; }

    public void setPrefersEnabled(boolean prefersEnabled) { this.prefersEnabled = prefersEnabled; }

    /** The server (scheme, host and port) to talk to instead of the default one; null for the default. */
    public String getServerHost() { return serverHost; }

    public void setServerHost(String serverHost) { this.serverHost = serverHost; }

    public boolean isEditorEnabled() { return editorEnabled; }

    public void setEditorEnabled(boolean editorEnabled) { this.editorEnabled = editorEnabled; }

    /** The offline switch; null (not given) keeps the switch stored by an earlier start. */
    public Boolean isOffline() { return offline; }

    /**
     * Passing null keeps the stored switch rather than turning offline off.
     */
    public void setOffline(Boolean offline) { this.offline = offline; }

    /** Whether the SDK writes its debug call log to a file. */
    public boolean isCallLogEnabled() { return callLogEnabled; }

    public void setCallLogEnabled(boolean callLogEnabled) { this.callLogEnabled = callLogEnabled; }

    /**
     * Declared from most verbose to most severe, so ordinal() grows with severity.
     */
    public static enum LogLevel {
        Verbose, Debug, Info, Warning, Error;
    }
}
