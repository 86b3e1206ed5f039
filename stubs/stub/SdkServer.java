/*
 * Stands in for the SDK's server (experiment metadata, event uploads, the editor's WebSocket) on this machine.
 * A plain HTTP/1.1 server on a ServerSocket: the SDK names its headers by hidden strings, which are empty
 * here, so it sends lines like ": value" that the JDK's own HTTP server refuses. A request asking for the
 * WebSocket upgrade goes to the EditorServer; one host serves both, as the SDK's one host setting wants.
 * - GET: the document served for the path, with its ETag; a request carrying that ETag (If-None-Match,
 *   or under the empty name) gets 304 without a body; an unknown path gets 404.
 * - POST: the body is kept (see uploads()) and answered with 200 and the given reply.
 * - Every answer carries the Date header (the JDK's client reads no header of an empty name, so it goes under
 *   "Date" only).
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.io.ByteArrayInputStream;

public class SdkServer implements AutoCloseable {
    private final ServerSocket server;
    private final Map<String, String> documents = new ConcurrentHashMap<>();
    private final List<byte[]> uploads = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private volatile String uploadReply = "{}";
    private final EditorServer editor = new EditorServer();

    public SdkServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        PlatformHttp.install();
        Thread thread = new Thread(this::acceptLoop, "SdkServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** The base URL the SDK's server setting takes; its scheme is PlatformHttp's. */
    public String url() {
        return PlatformHttp.scheme + "://localhost:" + server.getLocalPort();
    }

    /** The editor's side of the WebSocket sessions opened on this server's port. */
    public EditorServer editor() {
        return editor;
    }

    /** Serves the document at the path; a changed document gets a new ETag. */
    public void serve(String path, String document) {
        documents.put(path, document);
    }

    public static String etagOf(String document) {
        return "\"" + Integer.toHexString(document.hashCode()) + "\"";
    }

    public void setUploadReply(String reply) {
        uploadReply = reply;
    }

    /** The bodies of the POSTs received, unzipped when they came gzipped. */
    public synchronized List<String> uploads() {
        List<String> texts = new ArrayList<>();
        for (byte[] body : uploads) {
            texts.add(text(body));
        }
        return texts;
    }

    /** "METHOD path status" for each request answered. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private static String text(byte[] body) {
        if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // not gzip after all
            }
        }
        return new String(body, StandardCharsets.UTF_8);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> answer(socket), "SdkServerConnection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void answer(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            StringBuilder head = new StringBuilder();
            Map<String, String> headers = new LinkedHashMap<>();
            String[] requestLine = readLine(in).split(" ");
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                head.append(line).append("\r\n");
                int colon = line.indexOf(':');
                if (colon >= 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                editor.session(s, head.toString());
            } else {
                answer(s, requestLine, headers);
            }
        } catch (IOException e) {
            // a client that went away
        }
    }

    private void answer(Socket socket, String[] requestLine, Map<String, String> headers) throws IOException {
        InputStream in = socket.getInputStream();
        String method = requestLine[0];
        String path = requestLine.length > 1 ? requestLine[1] : "/";
        // Only bodies sized by Content-Length are read; a chunked request body, which HTTP/1.1
        // allows, reads as empty here.
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));

        int status;
        String etag = null;
        byte[] reply = new byte[0];
        // Every method other than POST is answered as a GET, so HEAD also gets the body.
        if (method.equals("POST")) {
            synchronized (this) {
                uploads.add(body);
            }
            status = 200;
            reply = uploadReply.getBytes(StandardCharsets.UTF_8);
        } else if (!documents.containsKey(path)) {
            status = 404;
        } else {
            String document = documents.get(path);
            etag = etagOf(document);
            // The tag must match exactly; a list of tags or a weak W/ tag, which HTTP lets
            // If-None-Match carry, gets 200 here.
            if (etag.equals(headers.get("if-none-match")) || etag.equals(headers.get(""))) {
                status = 304;
            } else {
                status = 200;
                reply = document.getBytes(StandardCharsets.UTF_8);
            }
        }
        synchronized (this) {
            requests.add(method + " " + path + " " + status);
        }

        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String now = format.format(new Date());
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 304 ? " Not Modified" : status == 404 ? " Not Found" : " OK") + "\r\n");
        head.append("Date: ").append(now).append("\r\n");
        if (etag != null) {
            head.append("ETag: ").append(etag).append("\r\n");
        }
        head.append("Content-Length: ").append(reply.length).append("\r\nConnection: close\r\n\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply);
        out.flush();
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int read = in.read(); read != '\n'; read = in.read()) {
            if (read == -1) {
                throw new IOException("connection closed");
            }
            if (read != '\r') {
                line.write(read);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    @Override
    public void close() throws IOException {
        server.close();
        editor.close();
    }
}
