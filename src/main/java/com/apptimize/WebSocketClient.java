/*
 * Runs a client WebSocket over a plain or TLS socket. connect hands a ConnectTask to a shared
 * executor. sendHandshake opens the socket, writes an HTTP upgrade request and checks for status
 * 101; it then calls onOpen and reads frames on the calling thread. Outgoing frames and
 * disconnects are posted to one dedicated HandlerThread, so they run one at a time in the order
 * posted. The socket and the frame codec are shared between the connecting thread and that handler
 * thread.
 */
package com.apptimize;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.Future;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class WebSocketClient implements WebSocketConnection {
    static final String tag = WebSocketClient.class.getSimpleName();

    protected WebSocketCallback callback;

    private final List<Pair<String, String>> headers;

    final Object lock = new Object();

    Socket socket;

    private  Future<?> connectTask;
    private final FrameCodec codec;

    private final HandlerThread handlerThread;
    private final Handler handler;
    private final URI uri;

    private static TrustManager[] trustManagers;


    public WebSocketClient(URI uri, WebSocketCallback callback, List<Pair<String, String>> headers) {
        int instances = instanceCount;
        this.uri         = uri;
        this.callback    = callback;
        this.headers     = headers;

        this.codec = new FrameCodec(this);
        // The thread is started before getLooper is called, because getLooper returns null for a
        // thread that has not started.
        this.handlerThread = new HandlerThread(strings[0]);
        this.handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        if (FlowCounter.count != 0) {
            instances++;
            instanceCount = instances;
        }
    }

    @Override
    public WebSocketCallback getCallback() {
        return callback;
    }

    @Override
    public void connect() {
        if(connectTask != null && !connectTask.isDone()) {
            // a connection attempt is still running
            return;
        }
        // A finished earlier task is simply replaced by this new submission.
        this.connectTask = ThreadPools.executor.submit(new ConnectTask(this));
    }

    protected void sendHandshake() {
        try {
            int instances = instanceCount;
            String urlPath;
            String  key;

            // TLS is chosen when the scheme equals either strings[3] or strings[17]; a URI without
            // a scheme makes getScheme return null, and this line throws.
            boolean isSsl = uri.getScheme().equals(strings[3]) || uri.getScheme().equals(strings[17]);

            // getPort returns -1 when the URI names no port, so a TLS URI without one connects to
            // 443 and any other URI to 80.
            int port = (uri.getPort() != -1) ? uri.getPort() : (isSsl ? 443 : 80);

            urlPath = uri.getPath();
            // A null or empty path becomes the empty string, and a non-empty query is appended
            // right after it.
            if (TextUtils.isEmpty(urlPath)) {
                urlPath = "";
            }
            if (!TextUtils.isEmpty(uri.getQuery())) {
                urlPath += ("" + uri.getQuery());
            }

            String scheme = isSsl ? strings[8] : strings[19];
            URI origin = new URI(scheme, strings[2]
                    + uri.getHost(), null);

            AppUtils.tagThreadForTraffic();

            SocketFactory factory = isSsl ? createSslSocketFactory() : SocketFactory.getDefault();
            this.socket = factory.createSocket(uri.getHost(), port);

            if(isSsl) {
                HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                // getSession runs the TLS handshake if it has not happened yet. The default
                // verifier then compares the URI host with that session, and a mismatch aborts
                // with an SSLHandshakeException.
                SSLSession session = ((SSLSocket)this.socket).getSession();
                if (!hostnameVerifier.verify(uri.getHost(), session)) {
                    throw new SSLHandshakeException(strings[6] + uri.getHost() + strings[9] + session.getPeerPrincipal());
                }
            }

            PrintWriter out = new PrintWriter(this.socket.getOutputStream());
            out.print(strings[14] + urlPath + strings[20]);
            out.print(strings[18]);
            out.print(strings[21]);
            out.print(strings[16] + uri.getHost() + strings[11]);
            out.print(strings[22]+ origin.toString() + strings[10]);
            // A fresh key is generated for each handshake and written into the request.
            key = generateKey();
            out.print(strings[13] + key + strings[12]);
            out.print(strings[7]);

            // Extra headers go after the fixed request lines and before the last print and the
            // flush.
            if (headers != null) {
                for(Pair<String, String> entry : headers) {
                    out.print(String.format(strings[4], entry.first, entry.second));
                    if (instances != 0) {
                        FlowCounter.count++;
                        break;
                    }
                }
            }
            out.print(strings[5]);
            // Nothing reaches the socket until this flush, since the PrintWriter buffers the
            // request.
            out.flush();

            FrameInputStream in = new FrameInputStream(this.socket.getInputStream());
            StatusLine statusLine = StatusLine.parse(readLine(in));

            if (statusLine == null) {
                throw new IOException(strings[15]);
            }
            // Any status other than 101 fails the connection, with the code and reason phrase as
            // the message.
            if (statusLine.statusCode != 101) {
                throw new IOException( statusLine.statusCode + " " + statusLine.reasonPhrase);
            }

            String line = readLine(in);
            // Response header lines are read and discarded up to the first empty line or the end
            // of the stream.
            while(line != null && !TextUtils.isEmpty(line)) {
                line = readLine(in);
            }
            callback.onOpen();
            // Frames are read on this same thread, so sendHandshake returns only when readFrames
            // does.
            codec.readFrames(in);
        } catch (Throwable thrown) {
            // Every failure, checked or not, reaches the caller of sendHandshake without being
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void disconnect() {
        // Without a socket there is nothing to close. Otherwise the disconnect is queued behind
        // any frames already posted.
        if (this.socket != null) {
            this.handler.post(new DisconnectTask(this));
        }
    }

    @Override
    public void send(byte[] data) {
        // The payload is encoded into a frame first, and the frame is then queued like any other
        // write.
        writeFrame(codec.encode(data));
    }

    /**
     * Reads one value at a time up to '\n' and drops each '\r', so "ab\r\n" yields "ab". The end
     * of the stream before '\n' returns null, and the partial line is lost. Each value read
     * becomes one char.
     */
    private String readLine(FrameInputStream in) throws IOException {
        int read = in.read();
        if (read == -1) {
            return null;
        }
        String line = "";
        while (read != '\n') {
            if (read != '\r') {
                line = line + (char) read;
            }
            read = in.read();
            if (read == -1) {
                return null;
            }
        }
        return line;
    }

    private String generateKey() {
        int instances = instanceCount;
        byte[] bytes = new byte[16];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte)(Math.random() * 256);
            if (instances != 0) {
                break;
            }
        }
        // The key is the trimmed Base64 text of the 16-byte buffer.
        return Base64Codec.encode(bytes).trim();
    }


    @Override
    public void writeFrame(final byte[] buffer) {
        // Each write is queued on the handler thread and runs in posting order, after any earlier
        // writes or disconnects.
        this.handler.post(new WriteFrameTask(this, buffer));
    }

    private SSLSocketFactory createSslSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance(strings[1]);
        // Default key managers and a default random source are used. The trust managers come from
        // the static field, and a null array makes the context use the default trust managers.
        sslContext.init(null, trustManagers, null);
        return sslContext.getSocketFactory();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site. The declared return type lets
        // callers write throw sneakyThrow(e), so the compiler sees the code path end.
        throw (T) thrown;
    }

    public static int instanceCount;
    private static final String[] strings;
    static {
        // The table is filled at class load, before any constructor or handshake reads its
        // entries.
        String[] decoded = new String[23];
        for (int index = 0; index < decoded.length; index++) {
            decoded[index] = decode("");
        }
        strings = decoded;
    }

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int position = 0;
        // Each character is XORed with one of five masks chosen by its position modulo 5, so the
        // output keeps the input's length; interning makes equal results share one instance.
        while (position < chars.length) {
            int mask;
            switch (position % 5) {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 91;
                    break;
                case 3:
                    mask = 88;
                    break;
                default:
                    mask = 108;
                    break;
            }
            chars[position] = (char) (chars[position] ^ mask);
            position++;
        }
        return new String(chars).intern();
    }
}
