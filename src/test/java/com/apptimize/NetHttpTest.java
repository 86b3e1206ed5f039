/*
 * Tests HttpConnector.fetchJson against the stub server: a first download with its ETag, a
 * conditional repeat answered with 304, a changed document sent in full, the offline switch kept
 * by NetworkChecker, and failures reported to the listener. Outcome records the order of listener
 * calls and keeps the last document as a cache would.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.SdkServer;

// Metadata download against the stubs/ server and the offline switch.
@RunWith(RobolectricTestRunner.class)
public class NetHttpTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SdkServer server;

    // Keeps the document as a cache would: a 304 leaves it as it is.
    static class Outcome implements ResponseListener<JSONObject> {
        final List<String> calls = new ArrayList<>();
        /**
         * Replaced only in onSuccess, so a 304 leaves the previous document here.
         */
        JSONObject cached;
        String eTag;

        public void onSkipped() { calls.add("skipped"); }
        public void onNotModified() { calls.add("304"); }
        public void onSuccess(JSONObject result, HttpURLConnection connection) {
            calls.add("200");
            cached = result;
            // The ETag from the response is sent with the next request.
            eTag = connection.getHeaderField("ETag");
        }
        public void onFailure(HttpURLConnection connection) { calls.add("failed"); }
    }

    @Before
    public void start() throws Exception {
        server = new SdkServer();
        // lastCheck is static, so it is cleared before each test.
        NetworkChecker.lastCheck = null;
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    private HttpConnector connector(String host, NetworkChecker checker) {
        ServerSettings settings = new ServerSettings();
        settings.host = host;
        return new HttpConnector(settings, new Random(), new StringPair("", ""), "key",
                new SdkContext(null, null, null), checker);
    }

    private NetworkChecker checker(Boolean offline) {
        // A null offline value sets no switch, so the checker uses whatever is already stored.
        return new NetworkChecker(context, offline, new ApptimizeSettings(context, "key", null));
    }

    @Test
    public void metadataIsFetchedThenNotModifiedWithItsETag() throws Exception {
        server.serve("/meta", "{\"\":7}");
        HttpConnector connector = connector(server.url(), checker(null));
        Outcome outcome = new Outcome();

        connector.fetchJson("/meta", null, outcome);
        // Sends the ETag from the first reply, so the server answers 304.
        connector.fetchJson("/meta", outcome.eTag, outcome);

        assertEquals(Arrays.asList("200", "304"), outcome.calls);
        assertEquals(7, outcome.cached.getInt(""));
        assertEquals(SdkServer.etagOf("{\"\":7}"), outcome.eTag);
        assertEquals(Arrays.asList("GET /meta 200", "GET /meta 304"), server.requests());

        // a changed document no longer matches the ETag held: it comes again in full
        server.serve("/meta", "{\"\":8}");
        // The held ETag belongs to the old document, so the server sends a 200 with the new one.
        connector.fetchJson("/meta", outcome.eTag, outcome);
        assertEquals(8, outcome.cached.getInt(""));
    }

    @Test
    public void offlineSwitchIsKeptAndStopsTheFetch() {
        server.serve("/meta", "{}");
        // The checker is not kept: building it with true is enough to store the switch.
        checker(true);
        // a checker made later reads the switch from the preferences
        NetworkChecker later = checker(null);
        Outcome outcome = new Outcome();
        connector(server.url(), later).fetchJson("/meta", null, outcome);
        assertEquals(Arrays.asList("skipped"), outcome.calls);
        assertEquals(0, server.requests().size());

        // After this, a new checker no longer skips, and the second fetch reaches the server.
        later.setEnabled(false);
        connector(server.url(), checker(null)).fetchJson("/meta", null, outcome);
        assertEquals(Arrays.asList("skipped", "200"), outcome.calls);
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        Outcome outcome = new Outcome();
        // an unknown document, then a server that is gone
        connector(server.url(), checker(null)).fetchJson("/none", null, outcome);
        String gone = server.url();
        server.close();
        connector(gone, checker(null)).fetchJson("/meta", null, outcome);
        assertEquals(Arrays.asList("failed", "failed"), outcome.calls);
        // No call succeeded, so no document was ever kept.
        assertNull(outcome.cached);
    }
}
