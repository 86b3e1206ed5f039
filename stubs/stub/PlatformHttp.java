/*
 * Stands in for the device's HTTP stack, which knows the SDK's HTTP method names. The SDK names its
 * methods by hidden strings, empty here, and the JDK refuses setRequestMethod(""); this connection leaves
 * the JDK's own choice for an empty name: GET, or POST once a body is written. Everything else goes to
 * the JDK's HttpURLConnection. It serves the URL scheme "stub" (SdkServer.url()), registered once per JVM
 * by SdkServer; a JVM that reaches a SdkServer run elsewhere (StubServers) calls install() itself.
 */
package stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

public class PlatformHttp extends HttpURLConnection {
    static final String scheme = "stub";
    private static boolean installed;

    private final HttpURLConnection http;

    PlatformHttp(URL url) throws IOException {
        super(url);
        http = (HttpURLConnection) new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        try {
            URL.setURLStreamHandlerFactory(protocol -> !scheme.equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new PlatformHttp(url);
                }
            });
        } catch (Error alreadySet) {
            // set by this class loaded in another class loader of the same JVM
        }
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        if (!method.isEmpty()) {
            http.setRequestMethod(method);
        }
    }

    /**
     * Only the methods below reach the JDK connection; others, such as setUseCaches or
     * setInstanceFollowRedirects, change only this unconnected wrapper, unlike on the JDK's own
     * connection, where they take effect.
     */
    @Override public String getRequestMethod() { return http.getRequestMethod(); }
    @Override public void setRequestProperty(String key, String value) { http.setRequestProperty(key, value); }
    @Override public void addRequestProperty(String key, String value) { http.addRequestProperty(key, value); }
    @Override public String getRequestProperty(String key) { return http.getRequestProperty(key); }
    @Override public void setDoOutput(boolean doOutput) { http.setDoOutput(doOutput); }
    @Override public void setConnectTimeout(int timeout) { http.setConnectTimeout(timeout); }
    @Override public void setReadTimeout(int timeout) { http.setReadTimeout(timeout); }
    @Override public void connect() throws IOException { http.connect(); }
    @Override public void disconnect() { http.disconnect(); }
    @Override public boolean usingProxy() { return http.usingProxy(); }
    @Override public OutputStream getOutputStream() throws IOException { return http.getOutputStream(); }
    @Override public InputStream getInputStream() throws IOException { return http.getInputStream(); }
    @Override public InputStream getErrorStream() { return http.getErrorStream(); }
    @Override public int getResponseCode() throws IOException { return http.getResponseCode(); }
    @Override public String getResponseMessage() throws IOException { return http.getResponseMessage(); }
    @Override public String getHeaderField(String name) { return http.getHeaderField(name); }
    @Override public String getHeaderField(int n) { return http.getHeaderField(n); }
    @Override public String getHeaderFieldKey(int n) { return http.getHeaderFieldKey(n); }
    @Override public Map<String, List<String>> getHeaderFields() { return http.getHeaderFields(); }
    @Override public long getDate() { return http.getDate(); }
}
