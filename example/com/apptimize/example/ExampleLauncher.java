/*
 * Runs the example app end to end under Robolectric, as a program rather than a check. Before the
 * app is created, a stub server is started and its url is stored in ExampleApp.serverHost. The run
 * then waits for the metadata request, builds and resumes the activity, and waits for two uploaded
 * event records. It ends by printing what the SDK, the activity and the server saw, then closes
 * the server.
 */
package com.apptimize.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.apptimize.Apptimize;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.SdkServer;

/** Runs the example app under Robolectric against the stubs/ server (mvn -Pexample test); not a test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleLauncher {
    static SdkServer server;

    // Started before Robolectric creates the app, whose onCreate calls the SDK's setup.
    @BeforeClass
    public static void startServer() throws Exception {
        server = new SdkServer();
        // The root path answers with the example metadata file, read relative to the working
        // directory the build runs in.
        server.serve("/", Files.readString(Path.of("example/metadata.json")));
        // Every upload is answered with an empty JSON array.
        server.setUploadReply("[]");
        ExampleApp.serverHost = server.url();
    }

    @Test
    public void run() throws Exception {
        await(() -> !server.requests().isEmpty()); // the metadata fetch that setup started
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        await(() -> uploadedRecords() >= 2); // the two tracked events
        System.out.println("stub server: " + server.url());
        System.out.println("metadata state: " + Apptimize.getMetadataStateFlags());
        System.out.println("flag new_checkout: " + activity.newCheckout);
        System.out.println("variable welcome_text: " + activity.welcome);
        System.out.println("title after resume: " + activity.title.getText());
        System.out.println("requests received: " + server.requests());
        System.out.println("uploads received: " + server.uploads());
        server.close();
    }

    /**
     * Counts event records across all uploads: a body that parses as a JSON array adds its length,
     * and any other body adds one; for example, a two-element array plus one non-array body gives
     * 3.
     */
    static int uploadedRecords() {
        int records = 0;
        for (String upload : server.uploads()) {
            try {
                records += new JSONArray(upload).length();
            } catch (JSONException e) {
                records++;
            }
        }
        return records;
    }

    /**
     * Polls at most 100 times, idling the main looper so work posted to the main thread runs, then
     * sleeping 100 ms, which is about ten seconds in all. On timeout it returns without error, so
     * the prints still run with whatever arrived.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
