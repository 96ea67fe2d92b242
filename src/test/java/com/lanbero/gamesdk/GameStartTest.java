/*
 * Starts the real app as a launcher would. It checks the application and activity classes, the SDK
 * config values against BuildInfo, and the current activity, and that the start dispatches
 * "native-game-init" to native responses.
 */
package com.lanbero.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.Recorder;
import com.lanbero.TestApp;
import com.lanbero.gamesdk.common.config.SDKConfig;
import com.selbeza.config.BuildInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    @Test
    public void appStartsAndInitReachesRegisteredResponses() throws Exception {
        Recorder recorder = Recorder.get();
        ActionCenter.getInstance().addAction("native-game-init", recorder);
        // The recorder is shared and its lists keep earlier entries, so only what arrives after
        // this index is checked.
        int before = recorder.nativeNames.size();

        Activity activity = TestApp.start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertEquals(BuildInfo.GAME_ID, SDKConfig.gameId);
        assertTrue(activity instanceof GameActivity);
        assertSame(activity, AppSDK.getInstance().getActContext());
        assertEquals(BuildInfo.GAME_ID, AppSDK.getInstance().getAppSDKConfig().GameID);
        assertEquals(BuildInfo.CHANNEL, AppSDK.getInstance().getAppSDKConfig().Channel);
        // The first native action recorded after the start must be the init action.
        assertEquals("native-game-init", recorder.nativeNames.get(before));
        // Shuts the application down once the checks are done.
        RuntimeEnvironment.getApplication().onTerminate();
    }
}
