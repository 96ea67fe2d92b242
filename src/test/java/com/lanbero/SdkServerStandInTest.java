package com.lanbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.network.EasyConfig;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.realname.request.VerificationApi;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The app against the SDK server's stand-in, started from stubs/ as the README says. */
@RunWith(RobolectricTestRunner.class)
public class SdkServerStandInTest {
    private static Process process;
    private static final BlockingQueue<String> output = new LinkedBlockingQueue<>();
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        process = new ProcessBuilder(java, "stubs/server/SdkServer.java", "0").redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    output.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        String first = output.poll(60, TimeUnit.SECONDS);
        assertTrue(String.valueOf(first), first != null && first.startsWith("SdkServer listening on "));
        url = first.substring("SdkServer listening on ".length());
    }

    @AfterClass
    public static void stopServer() {
        process.destroy();
    }

    @Test
    public void logUploadReachesTheStandIn() throws Exception {
        TestApp.start();
        TestApp.freshReporter();
        EasyConfig.getInstance().setServer(url);
        HTLogUtils.htLogEvent("sdk_stand_in", Collections.<String, Object>emptyMap(), null);
        TestApp.idle(5000);
        assertEquals("log upload: 1 logs from " + Utils.getDeviceID(), output.poll(10, TimeUnit.SECONDS));
    }

    private static int verify(String name) throws Exception {
        List<HttpData<String>> answers = new ArrayList<>();
        EasyHttp.post(null).api(new VerificationApi())
                .json("{\"uniqueId\":\"u\",\"name\":\"" + name + "\",\"idCard\":\"11010519491231002X\"}")
                .request(new OnHttpListener<HttpData<String>>() {
                    @Override
                    public void onSucceed(HttpData<String> result) {
                        answers.add(result);
                    }

                    @Override
                    public void onFail(Exception e) {
                    }
                });
        TestApp.await(() -> !answers.isEmpty());
        return answers.get(0).getMeta().getErrCode();
    }

    @Test
    public void adConfigComesFromTheStandInsDataFile() throws Exception {
        TestApp.start();
        EasyConfig.getInstance().setServer(url);
        AppSDK.getInstance().getAdConfig().requestAdConfig("xiaomiAdId", null);
        TestApp.await(() -> AppSDK.getInstance().getAdConfig().getAdDataMap().containsKey("reward_bonus"));
        assertEquals("mimo-reward-1002", AppSDK.getInstance().getAdConfig().getAdDataMap().get("reward_bonus").getXiaomiAdId());
    }

    @Test
    public void verificationIsAnsweredByTheStandIn() throws Exception {
        TestApp.start();
        EasyConfig.getInstance().setServer(url);
        assertEquals(0, verify("张三"));
        assertEquals(1, verify(" "));
    }
}
