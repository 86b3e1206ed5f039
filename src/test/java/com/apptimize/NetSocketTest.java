package com.apptimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.EditorServer;
import stub.SdkServer;

// The editor session over WebSocket against the stubs/ editor, and the frame codec.
@RunWith(RobolectricTestRunner.class)
public class NetSocketTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static class Recorder implements WebSocketCallback {
        final List<String> messages = new ArrayList<>();
        /**
         * Stays -1 until a close is reported.
         */
        int closeCode = -1;

        public void onOpen() {}
        public void onMessage(String text) { messages.add(text); }
        public void onDisconnect(int code, String reason) { closeCode = code; }
        public void onError(Throwable error) {}
    }

    // WebSocketClient.sendHandshake builds its Origin URI from hidden (empty) strings, which java.net.URI
    // refuses; this client makes a plain handshake and then hands the socket to the SDK's frame code.
    static class PlainHandshakeClient extends WebSocketClient {
        /**
         * Kept for connect(), which opens its own socket to this URI's host and port.
         */
        private final URI uri;

        PlainHandshakeClient(URI uri, WebSocketCallback callback) {
            super(uri, callback, null);
            this.uri = uri;
        }

        @Override
        public void connect() {
            new Thread(() -> {
                try {
                    Socket plain = new Socket(uri.getHost(), uri.getPort());
                    // Stored in the inherited field, which the frame code uses for this
                    // connection.
                    socket = plain;
                    // Sends only the request line and the Upgrade header.
                    plain.getOutputStream().write("GET / HTTP/1.1\r\nUpgrade: websocket\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    // The handshake is read through the same FrameInputStream the frames use, so
                    // no byte after the headers is lost.
                    FrameInputStream in = new FrameInputStream(plain.getInputStream());
                    String line = "";
                    for (int read = in.read(); read != '\n'; read = in.read()) {
                        line += (char) read;
                    }
                    assertEquals(101, StatusLine.parse(line.trim()).statusCode);
                    // Reads up to the blank line. Each '\n' adds one, '\r' keeps the count and any
                    // other byte resets it to zero, so "\r\n\r\n" ends the loop. The status line's
                    // '\n' is already consumed, so at least one header line must follow it.
                    for (int newlines = 0; newlines < 2; ) {
                        int read = in.read();
                        newlines = read == '\n' ? newlines + 1 : (read == '\r' ? newlines : 0);
                    }
                    // Opened only after the headers are consumed, so frame reading starts at the
                    // first frame byte.
                    callback.onOpen();
                    // Blocks this thread until the stream ends or a read fails.
                    new FrameCodec(this).readFrames(in);
                } catch (IOException e) {
                    callback.onError(e);
                }
            }).start();
        }
    }

    private SyncController controller(SdkServer server) {
        return new SyncController("key", "install", server.url(), "user",
                (uri, callback, headers) -> new PlainHandshakeClient(uri, callback),
                new SessionState(), new ApptimizeSettings(context, "key", null), false, true, false);
    }

    @Test
    public void editorSessionCarriesCommandsAndMessages() throws Exception {
        try (SdkServer server = new SdkServer()) {
            EditorServer editor = server.editor();
            // Queued before the client connects.
            editor.send("{\"\":\"\"}");
            CountDownLatch updated = new CountDownLatch(1);
            SyncController controller = controller(server);
            controller.setListener(new EventListener() {
                public void onUpdated() { updated.countDown(); }
            });

            // The handshake asserted next follows this call.
            controller.setEnabled(false);
            assertNotNull(editor.nextHandshake(5000));
            // on opening the session the SDK sends its variables, masked
            EditorServer.Frame variables = editor.nextFrame(5000);
            // Frames from the client carry a mask, as RFC 6455 requires; opcode 1 marks a text
            // frame.
            assertTrue(variables.masked);
            assertEquals(1, variables.opcode);
            assertEquals(0, new JSONObject(variables.text).getJSONArray("").length());
            // the editor's command reaches handleCommand (every command name is empty: the first branch, which
            // clears the session state); the state's keys go to the editor anew
            assertTrue(updated.await(5, TimeUnit.SECONDS));
            assertTrue(controller.isConnected());
            assertEquals(0, new JSONObject(editor.nextFrame(5000).text).getJSONArray("").length());

            controller.sendMessage(new JSONObject().put("", 5));
            EditorServer.Frame message = editor.nextFrame(5000);
            assertTrue(message.masked);
            assertEquals(5, new JSONObject(message.text).getJSONObject("").getInt(""));

            // the editor closes: the SDK answers with a close frame and is no longer connected
            editor.sendClose(1000, "");
            // Opcode 8 is a close frame.
            assertEquals(8, editor.nextFrame(5000).opcode);
            // Waits up to 50 rounds of 100 ms for the close to take effect.
            for (int i = 0; i < 50 && controller.isConnected(); i++) {
                Thread.sleep(100);
            }
            assertFalse(controller.isConnected());
        }
    }

    // Once the editor has connected, the engine describes the live activity's view tree
    // and sends it, then the activity's screenshot, through the session to the editor
    @Test
    public void connectedEditorGetsViewTreeAndScreenshotOfActivityInFront() throws Exception {
        ActivityLifecycleMonitor host = new ActivityLifecycleMonitor((Application) context);
        ActivityMonitor monitor = new ActivityMonitor(host);
        com.apptimize.Recorder recorder = new com.apptimize.Recorder(monitor, null);
        BindingRegistry registry = new BindingRegistry();
        // a property every view has, so each view is described without a warning (which would go to the editor)
        registry.register(BindingKey.create("alpha", Scope.NUMERIC, new FloatCodec(),
                new java.lang.reflect.Method[] {View.class.getMethod("getAlpha"), View.class.getMethod("setAlpha", float.class)}));
        ActivityTracker tracker = new ActivityTracker(host, context.getClassLoader(), registry, recorder, null);
        ActivityController<Activity> built = Robolectric.buildActivity(Activity.class).create();
        LinearLayout content = new LinearLayout(built.get());
        content.addView(new TextView(built.get()));
        built.get().setContentView(content);
        built.start().resume().visible();
        // Runs queued main-thread work, so the tracker has seen the activity before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        View root = ViewUtils.getActivityRoot(built.get());
        assertNotNull(tracker.manager.findTracker(content.getChildAt(0)));
        // the description's keys are hidden (""): the root's bound properties are the key written last
        assertEquals("alpha", tracker.manager.findTracker(root).toJson().getJSONArray("").getJSONObject(0).get(""));

        try (SdkServer server = new SdkServer()) {
            EditorServer editor = server.editor();
            SyncController controller = controller(server);
            Engine engine = new Engine(controller, tracker, recorder, monitor);
            controller.setListener(new WysiwygCommandHandler(tracker, recorder, engine));
            controller.setEnabled(false);
            assertNotNull(editor.nextHandshake(5000));
            assertNotNull(editor.nextFrame(5000));
            // every editor command name is hidden (""), so handleCommand never reaches its connected branch:
            // the listener is called as that branch calls it
            controller.listener.onConnectedMessage(new JSONObject());
            shadowOf(Looper.getMainLooper()).idle();
            // the view-tree message: its type, tree and (unset, null) settings share key "", so the null removes it
            assertEquals(0, new JSONObject(editor.nextFrame(5000).text).getJSONObject("").length());
            String png = new JSONObject(editor.nextFrame(5000).text).getJSONObject("").getString("");
            BufferedImage shot = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(png)));
            // A root wider than 1 pixel, so the size match below compares real dimensions.
            assertTrue(root.getWidth() > 1);
            assertEquals(root.getWidth(), shot.getWidth());
            assertEquals(root.getHeight(), shot.getHeight());
            controller.start();
        }
    }

    @Test
    public void unreadableMessageResetsTheSession() throws Exception {
        try (SdkServer server = new SdkServer()) {
            EditorServer editor = server.editor();
            SyncController controller = controller(server);
            controller.setEnabled(false);
            assertNotNull(editor.nextHandshake(5000));
            assertNotNull(editor.nextFrame(5000));
            editor.send("{");
            // the SDK drops the session, then connects again after its delay
            assertNotNull(editor.nextHandshake(LogListener.reconnectDelay + 5000));
            controller.start();
        }
    }

    @Test
    public void framesOfEachLengthAreMaskedAndReadBack() throws Exception {
        Recorder recorder = new Recorder();
        FrameCodec codec = new FrameCodec(new WebSocketClient(URI.create("ws://localhost"), recorder, null));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        List<String> sent = new ArrayList<>();
        // payload length, header length, 7-bit length field
        int[][] lengths = {{125, 2, 125}, {126, 4, 126}, {65536, 10, 127}};
        for (int[] length : lengths) {
            byte[] data = new byte[length[0]];
            // A different fill byte for each case.
            Arrays.fill(data, (byte) ('a' + length[1]));
            byte[] frame = codec.encode(data);
            // FIN bit plus the text opcode.
            assertEquals(0x81, frame[0] & 0xff);
            // The mask bit is set on top of the 7-bit length code.
            assertEquals(0x80 | length[2], frame[1] & 0xff);
            // The frame adds the header and a 4-byte mask key to the payload, e.g. 125 + 2 + 4 =
            // 131.
            assertEquals(length[0] + length[1] + 4, frame.length);
            byte[] unmasked = new byte[length[0]];
            for (int i = 0; i < unmasked.length; i++) {
                // The mask key follows the header, and payload byte i is XORed with key byte i %
                // 4.
                unmasked[i] = (byte) (frame[length[1] + 4 + i] ^ frame[length[1] + i % 4]);
            }
            assertArrayEquals(data, unmasked);
            stream.write(frame);
            sent.add(new String(data, StandardCharsets.UTF_8));
        }
        // a message in two fragments, then the server's close (1001)
        stream.write(new byte[]{0x01, 2, 'a', 'b', (byte) 0x80, 1, 'c'});
        // The close payload 0x03 0xe9 is code 1001.
        stream.write(EditorServer.frame(8, new byte[]{0x03, (byte) 0xe9}));
        codec.readFrames(new FrameInputStream(new ByteArrayInputStream(stream.toByteArray())));
        sent.add("abc");
        assertEquals(sent, recorder.messages);
        assertEquals(1001, recorder.closeCode);

        // a frame cut short is an error, not a message
        try {
            // The header announces 5 bytes but only one follows, so the read hits end of stream.
            codec.readFrames(new FrameInputStream(new ByteArrayInputStream(new byte[]{(byte) 0x81, 5, 'x'})));
            fail();
        } catch (EOFException expected) {
            assertEquals(4, recorder.messages.size());
        }
    }
}
