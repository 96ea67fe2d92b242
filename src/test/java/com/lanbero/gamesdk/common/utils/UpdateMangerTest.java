/*
 * Drives UpdateManger through its dialog against MockWebServer hosts. confirm starts the app as
 * the game, builds an "update" action from a parsed UpdateInfoDate and an optional md5, shows the
 * dialog and clicks one of its buttons. The tests cover the installer intent and the downloaded
 * file in the cache's apkDownload folder, reuse of a finished file, and resuming a paused download
 * with a Range header. They also cover retries after server errors, the update_step 8 reply for
 * upgradeMethod 1, and link opening for updateType 2. Downloads run in the background and post to
 * the paused main looper, so the tests wait with TestApp helpers before asserting.
 */
package com.lanbero.gamesdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.gson.Gson;
import com.lanbero.TestApp;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.R;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.UpdateInfoDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.GzipSink;

@RunWith(RobolectricTestRunner.class)
public class UpdateMangerTest {
    /**
     * 8192 zero bytes, small enough that a fileServer sending APK.length bytes per tenth of a
     * second delivers it in one chunk.
     */
    private static final byte[] APK = new byte[8192];

    private List<Action> caller;
    private Activity activity;

    /**
     * Each call restarts the app, so caller and activity are replaced with fresh ones.
     */
    private UpdateManger confirm(String info, String md5, int button) throws Exception {
        caller = TestApp.startAsGame();
        activity = AppSDK.getInstance().getActContext();
        Map<String, Object> extra = new HashMap<>();
        extra.put("updateInfoDate", new Gson().fromJson(info, UpdateInfoDate.class));
        if (md5 != null) {
            extra.put("md5", md5);
        }
        // Tag 5 is the tag any reply to this action carries.
        UpdateManger manager = new UpdateManger(new Action("update", 5, extra));
        manager.showUpdateDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // button is actionBtn to confirm or cancelBtn to decline.
        dialog.findViewById(button).performClick();
        return manager;
    }

    private static String md5(byte[] data) throws Exception {
        // Sign 1 makes BigInteger read the digest as positive, and %032x pads leading zeros, so a
        // digest starting with byte 0x0a still gives 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static String apkInfo(MockWebServer server, int upgradeMethod) {
        // updateType 1 with a link to the server's /new.apk; each test picks its own
        // upgradeMethod.
        return "{\"updateType\":1,\"upgradeMethod\":" + upgradeMethod + ",\"versionName\":\"4.0\",\"link\":\"" + server.url("/new.apk") + "\"}";
    }

    /** The update's host: answers a Range with the rest of the file, and compresses when offered gzip. */
    private static MockWebServer fileServer(byte[] apk, int bytesPerTenthSecond) throws Exception {
        // The compressed copy is made once and cloned for each response, because reading a Buffer
        // consumes it.
        Buffer gzipped = new Buffer();
        try (GzipSink sink = new GzipSink(gzipped)) {
            sink.write(new Buffer().write(apk), apk.length);
        }
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                // Strips everything but digits from a header such as "bytes=4096-", giving the
                // start offset 4096.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                MockResponse response = new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .throttleBody(bytesPerTenthSecond, 100, TimeUnit.MILLISECONDS);
                // Gzip is used only for whole-file requests, so a ranged answer is always raw
                // bytes starting at the offset.
                if (range == null && String.valueOf(request.getHeader("Accept-Encoding")).contains("gzip")) {
                    return response.addHeader("Content-Encoding", "gzip").setBody(gzipped.clone());
                }
                return response.setBody(new Buffer().write(apk, from, apk.length - from));
            }
        });
        return server;
    }

    private Intent awaitInstall() throws Exception {
        // Waits up to 5 s for the activity to start another one, which these tests treat as the
        // install intent.
        TestApp.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the download's temporary file holds bytes, and returns how many. */
    private long awaitWritten() throws Exception {
        File dir = new File(activity.getCacheDir(), "apkDownload");
        long written = 0;
        // Polls every 50 ms, for up to 5 s, until exactly one .tmp file exists and holds at least
        // one byte.
        for (int i = 0; i < 100 && written == 0; i++) {
            Thread.sleep(50);
            File[] tmp = dir.listFiles((d, name) -> name.endsWith(".tmp"));
            written = tmp != null && tmp.length == 1 ? tmp[0].length() : 0;
        }
        return written;
    }

    @Test
    public void confirmDownloadsChecksAndInstallsThenInstallsAgainAtOnce() throws Exception {
        // Full speed, so the whole file arrives in one chunk.
        MockWebServer server = fileServer(APK, APK.length);
        confirm(apkInfo(server, 0), md5(APK), R.id.actionBtn);

        Intent install = awaitInstall();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data is a content URI from the app's file provider, and its path names the cached
        // file.
        assertEquals("com.selbeza.fejsf.mi.fileProvider", install.getData().getAuthority());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(activity.getCacheDir(), "apkDownload").getAbsolutePath(), apk.getParent());
        assertEquals(APK.length, apk.length());

        // The second confirm passes no md5 and must install the file already downloaded.
        confirm(apkInfo(server, 0), null, R.id.actionBtn);
        TestApp.idle(500);
        // idle(500) lets the install be posted; its URI must equal the first one.
        assertEquals(install.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // One request in total shows the second confirm did not download again.
        assertEquals(1, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void pausedDownloadResumesWithARangeRequest() throws Exception {
        pauseThenResume(true);
    }

    @Test
    public void aResumeThatTheServerAnswersWholeIsWrittenFromTheStart() throws Exception {
        pauseThenResume(false);
    }

    private void pauseThenResume(boolean serverHonoursRange) throws Exception {
        MockWebServer server = new MockWebServer();
        // 1024 bytes every 250 ms, so after 600 ms only part of the 8192 bytes has arrived.
        server.enqueue(new MockResponse().setBody(new Buffer().write(APK)).throttleBody(1024, 250, TimeUnit.MILLISECONDS));
        UpdateManger manager = confirm(apkInfo(server, 0), md5(APK), R.id.actionBtn);
        // The first request starts from zero, so it carries no Range header.
        assertNull(server.takeRequest(5, TimeUnit.SECONDS).getHeader("Range"));
        Thread.sleep(600);
        manager.onPause();
        long written = awaitWritten();
        assertTrue(written > 0 && written < APK.length);
        // The bytes the server still owes, from the written offset to the end.
        byte[] rest = java.util.Arrays.copyOfRange(APK, (int) written, APK.length);
        // The resumed answer is either a 206 with the remaining bytes or a 200 with the whole
        // file. Both must end as exactly 8192 bytes, so a whole-file answer has to replace the
        // partial file instead of being appended to it.
        server.enqueue(serverHonoursRange ? new MockResponse().setResponseCode(206).setBody(new Buffer().write(rest))
                : new MockResponse().setBody(new Buffer().write(APK)));

        manager.onResume();
        RecordedRequest resumed = server.takeRequest(5, TimeUnit.SECONDS);
        // Example: 3072 bytes written gives "bytes=3072-".
        assertEquals("bytes=" + written + "-", resumed.getHeader("Range"));
        assertEquals(APK.length, new File(awaitInstall().getData().getPath()).length());
        server.shutdown();
    }

    @Test
    public void aQuickReturnWhileAReadIsBlockedResumesWithOneWriter() throws Exception {
        // 640 KiB of seeded random data at 32 KiB per 100 ms takes about 2 s, so the pause and
        // resume land while a read is still waiting.
        byte[] apk = new byte[640 * 1024];
        new java.util.Random(7).nextBytes(apk);
        MockWebServer server = fileServer(apk, 32 * 1024);
        UpdateManger manager = confirm(apkInfo(server, 0), md5(apk), R.id.actionBtn);
        assertTrue(awaitWritten() > 0);
        manager.onPause();
        manager.onResume();
        // A file of exactly 655360 bytes shows that after the resume no bytes were written twice.
        assertEquals(apk.length, new File(awaitInstall().getData().getPath()).length());
        server.shutdown();
    }

    @Test
    public void failedDownloadRetriesThreeTimesFiveSecondsApartThenGivesUp() throws Exception {
        MockWebServer server = new MockWebServer();
        for (int i = 0; i < 5; i++) {
            // Five 500 responses are queued, but only four may be used: the first try plus three
            // retries.
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        confirm(apkInfo(server, 0), null, R.id.actionBtn);
        // Each round waits for the request, then runs the failure handling posted to the main
        // looper. It then checks that no retry comes within 4900 ms; the last 100 ms reach the 5 s
        // mark and release the next try.
        for (int attempt = 1; attempt <= 4; attempt++) {
            server.takeRequest(5, TimeUnit.SECONDS);
            TestApp.awaitMain();
            TestApp.idle(4900);
            assertEquals(attempt, server.getRequestCount());
            TestApp.idle(100);
        }
        Thread.sleep(300);
        // After 300 ms more no fifth request has arrived, so the retries have stopped.
        assertEquals(4, server.getRequestCount());
        // The give-up message is shown as a toast.
        assertEquals("下载失败，请检查网络连接后重试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        server.shutdown();
    }

    @Test
    public void withUpgradeMethodOneAFailedCheckOrACancelAnswersUpdateStep8() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(APK)));
        // The md5 of a single zero byte does not match 8192 zero bytes, so the check fails.
        confirm(apkInfo(server, 1), md5(new byte[1]), R.id.actionBtn);
        server.takeRequest(5, TimeUnit.SECONDS);
        // The failed check reaches the caller through the main looper, so the looper is run until
        // the caller holds something, for at most 100 rounds.
        for (int i = 0; i < 100 && caller.isEmpty(); i++) {
            TestApp.awaitMain();
        }
        assertEquals(8, caller.get(0).extra.get("update_step"));
        assertEquals("update", caller.get(0).action);

        // This confirm restarts the app with a fresh caller, and cancelling answers step 8 at
        // once, without any waiting.
        confirm(apkInfo(server, 1), null, R.id.cancelBtn);
        assertEquals(8, caller.get(0).extra.get("update_step"));
        server.shutdown();
    }

    @Test
    public void updateType2OpensTheLinkInTheBrowserOrTapTap() throws Exception {
        // With updateType 2, the jumpLink opens as an ACTION_VIEW intent.
        confirm("{\"updateType\":2,\"jumpLink\":\"https://example.com/game\"}", null, R.id.actionBtn);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/game", browser.getDataString());
        // With no jumpLink, an error toast is shown instead.
        confirm("{\"updateType\":2}", null, R.id.actionBtn);
        assertEquals("更新出现问题,请联系客服", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Started without startAsGame so the app id can be set on the config before the dialog is
        // built.
        TestApp.start();
        AppSDK.getInstance().getAppSDKConfig().TapTapAPPID = "123";
        activity = AppSDK.getInstance().getActContext();
        Map<String, Object> extra = new HashMap<>();
        extra.put("updateInfoDate", new Gson().fromJson("{\"updateType\":2,\"jumpLink\":\"https://www.taptap.cn/app/123\"}", UpdateInfoDate.class));
        new UpdateManger(new Action("update", 6, extra)).showUpdateDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.actionBtn).performClick();
        String tap = shadowOf(activity).getNextStartedActivity().getDataString();
        // With an app id set, the link becomes an app-scheme URI carrying app_id=123 instead of a
        // browser link. The URI is also the assertion's failure message.
        assertTrue(tap, tap.startsWith("taptap://taptap.com/app?app_id=123&"));
    }
}
