/*
 * Stands in for the visual editor's side of the SDK's WebSocket session, on this machine: SdkServer hands
 * it the connections that ask for the upgrade. It answers 101, sends the command frames it is given (JSON
 * text, unmasked as a server's frames are; those given before a client came go to the next one) and
 * records the handshakes and the frames the SDK sends (whether they came masked, and their text). A
 * client's close is answered with a close.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditorServer implements AutoCloseable {
    /** A frame received from the SDK. */
    public static class Frame {
        public final int opcode;
        public final boolean masked;
        public final String text;

        Frame(int opcode, boolean masked, String text) {
            this.opcode = opcode;
            this.masked = masked;
            this.text = text;
        }
    }

    private final List<String> commands = new ArrayList<>();
    private final BlockingQueue<Frame> frames = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> handshakes = new LinkedBlockingQueue<>();
    private volatile Socket client;

    /** Sends the command now if a client is connected, else to the next client once its handshake is answered. */
    public synchronized void send(String json) throws IOException {
        if (client != null) {
            write(client, frame(1, json.getBytes(StandardCharsets.UTF_8)));
        } else {
            commands.add(json);
        }
    }

    /** Closes the session from the editor's side with a close frame. */
    public void sendClose(int code, String reason) throws IOException {
        byte[] text = reason.getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[2 + text.length];
        payload[0] = (byte) (code >> 8);
        payload[1] = (byte) code;
        System.arraycopy(text, 0, payload, 2, text.length);
        write(client, frame(8, payload));
    }

    /** The next frame the SDK sent, or null after the timeout. */
    public Frame nextFrame(long timeoutMillis) throws InterruptedException {
        return frames.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** The next handshake received, or null after the timeout. */
    public String nextHandshake(long timeoutMillis) throws InterruptedException {
        return handshakes.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** An unmasked frame, as a server sends it. */
    public static byte[] frame(int opcode, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x80 | opcode);
        if (payload.length <= 125) {
            out.write(payload.length);
        } else if (payload.length <= 0xffff) {
            out.write(126);
            out.write(payload.length >> 8);
            out.write(payload.length);
        } else {
            out.write(127);
            for (int i = 7; i >= 0; i--) {
                out.write((int) ((long) payload.length >> (8 * i)));
            }
        }
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    /** Runs one session on a connection whose handshake (the request's header lines) was read. */
    void session(Socket socket, String handshake) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            StringBuilder answer = new StringBuilder("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n");
            Matcher key = Pattern.compile("(?im)^Sec-WebSocket-Key:\\s*(\\S+)").matcher(handshake);
            if (key.find()) {
                byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(
                        (key.group(1) + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1));
                answer.append("Sec-WebSocket-Accept: ").append(Base64.getEncoder().encodeToString(sha1)).append("\r\n");
            }
            answer.append("\r\n");
            synchronized (this) {
                write(s, answer.toString().getBytes(StandardCharsets.ISO_8859_1));
                client = s;
                for (String command : commands) {
                    write(s, frame(1, command.getBytes(StandardCharsets.UTF_8)));
                }
                commands.clear();
            }
            handshakes.add(handshake);
            readFrames(s, in);
        } catch (Exception e) {
            // the client went away
        } finally {
            synchronized (this) {
                if (client == socket) {
                    client = null;
                }
            }
        }
    }

    private void readFrames(Socket socket, InputStream in) throws IOException {
        while (true) {
            int first = in.read();
            int second = in.read();
            if (first == -1 || second == -1) {
                return;
            }
            // The FIN bit is not read, so each fragment of a message is recorded as its own frame,
            // where a WebSocket server joins them into one message.
            int opcode = first & 0x0f;
            long length = second & 0x7f;
            if (length >= 126) {
                int bytes = length == 126 ? 2 : 8;
                length = 0;
                for (int i = 0; i < bytes; i++) {
                    length = (length << 8) | in.read();
                }
            }
            boolean masked = (second & 0x80) != 0;
            byte[] mask = masked ? in.readNBytes(4) : new byte[4];
            byte[] payload = in.readNBytes((int) length);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            frames.add(new Frame(opcode, masked, new String(payload, StandardCharsets.UTF_8)));
            // A ping is recorded like any other frame and gets no pong, though a WebSocket server
            // answers each ping with a pong.
            if (opcode == 8) {
                write(socket, frame(8, payload));
                return;
            }
        }
    }

    private static synchronized void write(Socket socket, byte[] bytes) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(bytes);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        Socket socket = client;
        if (socket != null) {
            socket.close();
        }
    }
}
