/*
 * Checks that logs handed to the reporter are held and then posted together as one JSON body to
 * /sdk/log/report. The tests catch that body with a MockWebServer, parse it with Gson and check it
 * field by field. The first test goes through the static HTLogUtils entry point. The second builds
 * its own reporter with a 1000 ms interval to check batching, caller-supplied ids and timestamps,
 * the account fields and what follows a failed upload. Each test starts the app fixture first and
 * shuts its server down at the end.
 */
package com.lanbero.htlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanbero.TestApp;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.HTLog;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HTLogReporterTest {
    /**
     * A minimal success envelope with errCode 0, queued so that the reporter sees its upload
     * accepted.
     */
    private static final String OK = "{\"meta\":{\"errCode\":0,\"errMsg\":\"\"},\"data\":{}}";

    /**
     * Waits at most five seconds for the next request. takeRequest returns null on timeout, so a
     * missing upload fails at getPath instead of hanging the test. It then checks the path and
     * parses the body into a JsonObject.
     */
    private static JsonObject upload(MockWebServer server) throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/sdk/log/report", request.getPath());
        return new Gson().fromJson(request.getBody().readUtf8(), JsonObject.class);
    }

    /**
     * Sets only the type and the name, so logId, timestamp and extra must be filled in by the code
     * under test unless a test sets them.
     */
    private static HTLog log(String type, String name) {
        HTLog log = new HTLog();
        log.eventType = type;
        log.eventName = name;
        return log;
    }

    @Test
    public void htLogEventPostsATrackLogWithDefaultParamsAfterTheInterval() throws Exception {
        TestApp.start();
        TestApp.freshReporter();
        // GameTp is set before the event is logged, and it comes back as gameTp in the body.
        AppSDK.getInstance().getAppSDKConfig().GameTp = "tp1";
        MockWebServer server = TestApp.server();
        server.enqueue(new MockResponse().setBody(OK));

        // The call passes only the event name and one extra pair. The "track" type and the default
        // extras asserted below are added by the code under test.
        HTLogUtils.htLogEvent("sdk_test", Collections.singletonMap("k", (Object) "v"), null);
        // No request after 4000 ms of idling, but one after 1000 ms more. This pins the first
        // flush to between 4000 and 5000 ms after the event.
        TestApp.idle(4000);
        assertEquals(0, server.getRequestCount());
        TestApp.idle(1000);

        JsonObject body = upload(server);
        assertEquals("android", body.get("platformId").getAsString());
        assertEquals(Utils.getDeviceID(), body.get("distinctId").getAsString());
        assertEquals("app-sdk", body.get("logSource").getAsString());
        assertTrue(body.getAsJsonObject("clientInfo").has("model"));
        assertEquals("fejsfmerge_mix", body.get("gameId").getAsString());
        assertEquals("tp1", body.get("gameTp").getAsString());
        // No account id was set on this path, so the key must be absent, not merely empty.
        assertFalse(body.has("accountId"));
        JsonArray logs = body.getAsJsonArray("logs");
        assertEquals(1, logs.size());
        JsonObject log = logs.get(0).getAsJsonObject();
        assertEquals("sdk_test", log.get("eventName").getAsString());
        assertEquals("track", log.get("eventType").getAsString());
        assertFalse(log.get("logId").getAsString().isEmpty());
        // Anything above 10^12 rules out a timestamp counted in seconds; the value must be in
        // milliseconds.
        assertTrue(log.get("timestamp").getAsLong() > 1_000_000_000_000L);
        JsonObject extra = log.getAsJsonObject("extra");
        assertEquals("v", extra.get("k").getAsString());
        assertEquals("xiaomi", extra.get("sdk_current_channel").getAsString());
        assertEquals("3.9.5", extra.get("sdk_client_version").getAsString());
        assertEquals("Android", extra.get("#os").getAsString());
        server.shutdown();
    }

    @Test
    public void batchesQueuedLogsAndSendsLateOnesInTheNextBatchAfterAFailure() throws Exception {
        TestApp.start();
        MockWebServer server = TestApp.server();
        // MockWebServer serves queued responses in order, so the first upload gets a 500 and the
        // next one succeeds.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(OK));
        HTLogReporter reporter = new HTLogReporter(1000);
        reporter.setUserAccountId("acc-1");
        reporter.setForceAccountId(true);

        HTLog given = log("custom", "kept");
        given.logId = "id-1";
        given.timestamp = 42;
        // A list of two and a single log reported within the same interval arrive as one batch of
        // three, in the order reported.
        reporter.report(Arrays.asList(given, log("track", "second")));
        reporter.report(log("custom", "third"));
        TestApp.idle(1000);
        JsonObject first = upload(server);
        // Reported only after the failed first upload was taken. The second batch holds just this
        // log, so the three logs from the 500 are not sent again.
        reporter.report(log("custom", "late"));
        // Idles 1000 ms per pass until the second request arrives, so the test does not rely on
        // the exact delay before the next send.
        TestApp.await(() -> {
            TestApp.idle(1000);
            return server.getRequestCount() == 2;
        });
        JsonObject second = upload(server);

        assertEquals("acc-1", first.get("accountId").getAsString());
        assertTrue(first.get("isForce").getAsBoolean());
        JsonArray logs = first.getAsJsonArray("logs");
        assertEquals(3, logs.size());
        JsonObject kept = logs.get(0).getAsJsonObject();
        assertEquals("id-1", kept.get("logId").getAsString());
        assertEquals(42, kept.get("timestamp").getAsLong());
        // The custom log gets no sdk_client extra, while the track log at index 1 gets "app".
        assertNull(kept.getAsJsonObject("extra").get("sdk_client"));
        assertEquals("app", logs.get(1).getAsJsonObject().getAsJsonObject("extra").get("sdk_client").getAsString());
        JsonArray late = second.getAsJsonArray("logs");
        assertEquals(1, late.size());
        assertEquals("late", late.get(0).getAsJsonObject().get("eventName").getAsString());
        server.shutdown();
    }
}
