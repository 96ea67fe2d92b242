package com.lanbero.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.Recorder;
import com.lanbero.gamesdk.common.config.SDKConfig;
import com.selbeza.config.BuildInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    /** Starts the app as a launcher would: the manifest's application, then its launcher activity. */
    public static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, launch).setup().get();
    }

    @Test
    public void appStartsAndInitReachesRegisteredResponses() throws Exception {
        Recorder recorder = Recorder.get();
        ActionCenter.getInstance().addAction("native-game-init", recorder);
        int before = recorder.nativeNames.size();

        Activity activity = start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertEquals(BuildInfo.GAME_ID, SDKConfig.gameId);
        assertTrue(activity instanceof GameActivity);
        assertSame(activity, AppSDK.getInstance().getActContext());
        assertEquals(BuildInfo.GAME_ID, AppSDK.getInstance().getAppSDKConfig().GameID);
        assertEquals(BuildInfo.CHANNEL, AppSDK.getInstance().getAppSDKConfig().Channel);
        assertEquals("native-game-init", recorder.nativeNames.get(before));
        RuntimeEnvironment.getApplication().onTerminate();
    }
}
