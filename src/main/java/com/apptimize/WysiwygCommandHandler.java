package com.apptimize;

import org.json.JSONObject;

/**
 * The editor session's command listener on the visual editor's side: once the editor has connected the
 * engine sends the view tree, and the editor's preview state goes to the tracker for the activity in front.
 */
class WysiwygCommandHandler implements EventListener {
    final ActivityTracker tracker;
    private final Recorder recorder;
    private final Engine engine;

    WysiwygCommandHandler(ActivityTracker tracker, Recorder recorder, Engine engine) {
        this.tracker = tracker;
        this.recorder = recorder;
        this.engine = engine;
    }

    @Override
    public void onConnectedMessage(JSONObject message) {
        // The message content is not read; the connection alone starts the engine.
        engine.start();
    }

    @Override
    public void onSetupMessage(JSONObject message) {
        // The setup work is handed to the recorder rather than run on the calling thread. The
        // callback keeps this handler and the message.
        recorder.schedule(new WysiwygActivityCallback(this, message));
    }
}
