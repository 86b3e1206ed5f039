package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SyncController's transport: the WebSocket session with the editor. Connects to the editor's host,
 * sends JSON messages (also ErrorReporter's reports), hands the editor's JSON messages to the controller
 * and, after a failure or a message it cannot read, drops the connection and connects again after a delay
 * (DelayedTask).
 */
class LogListener implements WebSocketCallback {
    static final String logTag = LogListener.class.getSimpleName();
    /** The ThreadDispatcher queue that the delayed reconnection runs on. */
    static String dispatchQueue = logTag;
    /**
     * This is in milliseconds, as Timer.schedule takes it: a reconnect starts five seconds after a
     * reset.
     */
    static final long reconnectDelay = 5000;
    // the name of the header carrying the user id is a hidden string, empty like every decoded string here
    private static final String userHeader = "";

    private final String userId;
    private final WebSocketFactory socketFactory;
    private final TransportCallback callback;
    private final String host;
    private WebSocketConnection connection;
    private boolean connected;
    private Timer reconnectTimer;

    LogListener(String userId, WebSocketFactory socketFactory, TransportCallback callback, ApptimizeSettings settings) {
        this.userId = userId;
        this.socketFactory = socketFactory;
        this.callback = callback;
        String editorHost = callback.host();
        // With no editor host from the callback, the default host is used. The choice is fixed for
        // this instance.
        this.host = editorHost != null ? editorHost : DefaultHost.value();
    }

    /** ErrorReporter's listener once the editor has connected: reports go to the editor (dropped while disconnected, the cache keeps them). */
    void onLog(JSONObject envelope) {
        send(envelope);
    }

    synchronized void connect() {
        // Only one connection exists at a time. A connect while one exists or is still opening
        // does nothing.
        if (connection != null) {
            return;
        }
        connection = socketFactory.create(URI.create(host), this,
                Collections.singletonList(new Pair<>(userHeader, userId)));
        connection.connect();
    }

    synchronized void disconnect() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        // Clearing both fields makes later sends drop their messages and makes onError ignore late
        // failures.
        connected = false;
    }

    /** Drops the connection and connects again after a delay. */
    synchronized void resetConnection() {
        // Disconnecting first cancels any earlier pending reconnect, so at most one timer is
        // scheduled.
        disconnect();
        // Each reset creates its own Timer thread, which the next disconnect cancels.
        reconnectTimer = new Timer();
        reconnectTimer.schedule(new DelayedTask(this), reconnectDelay);
    }

    String getHost() {
        return host;
    }

    synchronized boolean isConnected() {
        return connected;
    }

    void send(JSONObject message) {
        WebSocketConnection current;
        // Only reading the field is locked. The send runs outside the lock, so a slow send does
        // not hold up connect or disconnect.
        synchronized (this) {
            current = connection;
        }
        if (current != null) {
            current.send(message.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public void onOpen() {
        synchronized (this) {
            connected = true;
        }
        // The reporter switches to this listener only once the socket has opened.
        ErrorReporter.setListener(this);
        callback.onConnected();
    }

    @Override
    public void onMessage(String text) {
        JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
            resetConnection();
            return;
        }
        callback.onMessage(message);
    }

    @Override
    public synchronized void onDisconnect(int code, String reason) {
        // A close from the other side only disconnects; only onError and unreadable messages
        // schedule a reconnect.
        disconnect();
    }

    @Override
    public void onError(Throwable error) {
        synchronized (this) {
            if (connection == null) {
                // the connection was dropped on purpose
                return;
            }
        }
        resetConnection();
    }
}
