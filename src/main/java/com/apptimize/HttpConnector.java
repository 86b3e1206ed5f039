/*
 * Sends HTTP requests described by Request objects and reports each outcome to a ResponseListener.
 * The public fetch and post methods build a request and run it on the calling thread through
 * performRequest. That method checks the network, opens the connection, adds the shared headers,
 * optionally writes a compressed body, and then dispatches on the response code. Every method that
 * runs a request is synchronized on the connector, so only one request runs at a time. Header
 * names, values and log text come from the strings table, which is unmasked once when the class
 * loads.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnector
{
    final static String logTag = HttpConnector.class.getSimpleName();

    // Stored masked and decoded when the class loads.
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode("")
    };

    private final StringPair deviceInfo;

    final ServerSettings settings;
    final Random random;
    final String appKey;

    private final NetworkChecker networkMonitor;

    private final SdkContext sdkContext;

    public static int requestCount = 0;

    public HttpConnector(ServerSettings settings,
                         Random random,
                         StringPair deviceInfo,
                         String appKey,
                         SdkContext sdkContext,
                         NetworkChecker networkMonitor)
    {
        this.settings = settings;
        this.random = random;
        this.deviceInfo = deviceInfo;
        this.appKey = appKey;
        this.sdkContext = sdkContext;
        this.networkMonitor = networkMonitor;
    }

    /**
     * Flips each character with XOR against a mask chosen by its position modulo 5, so index 7
     * uses the mask for remainder 2. XOR undoes itself, so the same routine turns masked text back
     * into plain text, and the result is interned.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int mask;
            switch (index % 5)
            {
                case 0:
                    mask = 114;
                    break;
                case 1:
                    mask = 108;
                    break;
                case 2:
                    mask = 54;
                    break;
                case 3:
                    mask = 7;
                    break;
                default:
                    mask = 33;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    @SneakyThrows
    private JSONArray parseJsonArray(InputStream stream)
    {
        String contents;
        JSONArray ret = null;

        try
        {
            // The whole stream is read into memory and decoded with the charset named by
            // strings[1]. A body that is not a JSON array is logged and yields null, while read or
            // charset errors propagate unchecked through SneakyThrows.
            contents = new String(CryptoUtils.readAll(stream), strings[1]);
            ret = new JSONArray(contents);
        }
        catch (JSONException e)
        {
            Logger.error(logTag, strings[0], e);
        }

        return ret;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    private void addHeaders(HttpURLConnection conn, String extraHeaderValue)
    {
        // The user agent joins the device value and the platform info with fixed text from the
        // table.
        String userAgent = new StringBuilder(strings[36])
                .append(deviceInfo.value)
                .append(strings[33])
                .append(com.apptimize.ConditionUtil.platformInfo())
                .toString();

        conn.setRequestProperty(strings[30], userAgent);
        conn.setRequestProperty(strings[29], appKey);
        conn.setRequestProperty(strings[31], strings[34]);
        conn.setRequestProperty(strings[32], strings[35]);

        // When the request carries no extra header value, that header is left off entirely.
        if (extraHeaderValue != null)
        {
            conn.setRequestProperty(strings[28], extraHeaderValue);
        }
    }

    @SneakyThrows
    private synchronized <T> void performRequest(Request<T> request, ResponseListener<T> listener)
    {
        // The counter is read once at the start, so a later change does not alter how this
        // response is handled.
        int flag = requestCount;

        // Offline requests return before the try block, so no connection is opened and no timing
        // line is logged.
        if (networkMonitor.isOffline())
        {
            listener.onSkipped();
            return;
        }

        long startTime = sdkContext.timer().currentTime();

        String thisReq = request.label, thisUrl = request.url;

        Logger.info(logTag, strings[17] + thisReq + strings[21] + thisUrl);

        HttpURLConnection conn = null;
        // Parts of the closing timing message; the set depends on how the request ends.
        String finishPrefix = strings[9], finishMiddle = strings[27], finishSuffix = strings[4];
        // The starting message parts remain only when an uncaught exception escapes, for example
        // from request.parse. In that case the finally block still disconnects and logs the
        // timing.
        try
        {
            try
            {
                URL url = new URL(thisUrl);
                conn = openConnection(url);

                // Set all of the required headers
                addHeaders(conn, request.headerValue);
                // Requests default to the method in strings[22]. When there is a body, the method
                // switches to strings[10] and output is enabled.
                conn.setRequestMethod(strings[22]);
                if (request.body != null) {
                    // Send the request body when there is one
                    conn.setDoOutput(true);
                    conn.setRequestMethod(strings[10]);
                    conn.setRequestProperty(strings[2], strings[3]);
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    // The body is compressed before sending. An empty compressed result is
                    // reported to diagnostics but is still written.
                    byte[] dataToSend = CryptoUtils.compress(request.body);
                    if (dataToSend.length == 0) {
                        sdkContext.diagnostics().report(EventType2.EMPTY_PAYLOAD);
                    }
                    os.write(dataToSend);
                    os.flush();
                    os.close();
                }

                // getResponseCode sends the request if it has not been sent yet and blocks until
                // the status line arrives.
                int responseCode = conn.getResponseCode();
                // With a non-zero flag, 304 and 200 responses also take the error path.
                boolean handled = false;
                if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
                {
                    Logger.debug(logTag, strings[14] + thisReq);
                    listener.onNotModified();
                    handled = flag == 0;
                }
                if (!handled && responseCode == HttpURLConnection.HTTP_OK)
                {
                    // The listener receives the live connection, which the finally block
                    // disconnects as soon as onSuccess returns.
                    listener.onSuccess(request.parse((new BufferedInputStream(conn.getInputStream()))), conn);
                    handled = flag == 0;
                }
                if (!handled)
                {
                    Logger.warning(logTag,
                            strings[13] + thisReq + strings[7] + thisUrl + strings[26] +
                                    responseCode);
                    // Any status other than 304 and 200, such as 404 or 500, reaches onFailure
                    // with the connection.
                    listener.onFailure(conn);
                }

                finishPrefix = strings[16];
                finishMiddle = strings[6];
                finishSuffix = strings[25];
            }
            catch (final MalformedURLException e)
            {
                // MalformedURLException is a subclass of IOException, so this handler must come
                // before the IOException one. conn is still null here because the URL failed
                // before any connection was opened.
                Logger.error(logTag, strings[8] + thisReq + strings[5], e);
                listener.onFailure(conn);

                finishPrefix = strings[19];
                finishMiddle = strings[11];
                finishSuffix = strings[20];
            }
            catch (final IOException e)
            {
                Logger.error(logTag, strings[15] + thisReq + strings[23], e);
                // Here conn may be null or open, depending on whether the error came before or
                // after openConnection.
                listener.onFailure(conn);

                finishPrefix = strings[12];
                finishMiddle = strings[18];
                finishSuffix = strings[24];
            }
        }
        finally
        {
            // Disconnecting here releases the connection even when a listener or the parse step
            // threw.
            if (conn != null)
            {
                conn.disconnect();
            }
            // Elapsed time is measured from startTime with the same context timer.
            Describer.log(finishPrefix + sdkContext.timer().elapsedSince(startTime) + finishMiddle + thisReq + finishSuffix + thisUrl);
        }
    }

    @SneakyThrows
    public HttpURLConnection openConnection(final URL url)
    {
        // The thread is tagged for traffic accounting before the connection is opened.
        AppUtils.tagThreadForTraffic();
        // The cast assumes an http or https URL; any other scheme throws ClassCastException.
        return (HttpURLConnection) url.openConnection();
    }


    synchronized public HttpURLConnection fetchConnection(final String applicationKey, final String userId,
                                                          final ConnectionCallback listener)
    {
        // The capturing listener stores the connection here. The reference starts as null, and the
        // method returns whatever the listener left in it.
        final AtomicReference<HttpURLConnection> connection = new AtomicReference<HttpURLConnection>();

        performRequest(new ConnectionRequest(HttpConnector.this, applicationKey, userId),
                new ConnectionCapturingListener(this, connection, listener));

        return connection.get();
    }

    synchronized public void fetchStringSet(String eTag, ResponseListener<Set<String>> listener)
    {
        performRequest(new StringSetRequest(HttpConnector.this, eTag), listener);
    }

    synchronized public void fetchJson(String relativePath, String eTag, ResponseListener<JSONObject> listener)
    {
        performRequest(new JsonRequest(HttpConnector.this, relativePath, eTag), listener);
    }

    synchronized public void fetchJsonArray(String relativePath, String eTag, String headerValue, ResponseListener<JSONArray> listener)
    {
        performRequest(new JsonArrayRequest(HttpConnector.this, relativePath, eTag, headerValue), listener);
    }

    // Sends the body (a JSON array) as a POST; the answer is read as a JSON array.
    synchronized public void postJsonArray(String relativePath, String body, ResponseListener<JSONArray> listener)
    {
        // The eTag and extra header are null, so no extra header is sent. Setting the body after
        // construction makes performRequest take the body path.
        JsonArrayRequest request = new JsonArrayRequest(HttpConnector.this, relativePath, null, null);
        request.body = body;
        performRequest(request, listener);
    }
}
