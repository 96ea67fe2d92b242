/*
 * Starts the SDK when the launcher activity is created and then relays the activity's later events
 * to the app's modules. onCreate copies build values into an AppSDKConfig and stores it with the
 * activity in AppSDK. It then points the network layer at the server, has each module register its
 * action names with ActionCenter, and only then dispatches "native-game-init" to them. Pause,
 * resume, key, result, permission and destroy events go to the modules that implement
 * ActivityCallback, in the order they were added.
 */
package com.lanbero.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.R;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.action.ActivityCallback;
import com.lanbero.gamesdk.common.config.AppSDKConfig;
import com.lanbero.gamesdk.common.config.SDKConfig;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyConfig;
import com.lanbero.onekey.OnekeyActionResponse;
import com.lanbero.realname.RealNameActionResponse;
import com.lanbero.xiaomi.MiMoAdActionResponse;
import com.lanbero.xiaomi.XiaoMiActionResponse;
import com.selbeza.config.BuildInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity: hands itself and the SDK config to AppSDK, registers the app's action
 * responses, starts them with "native-game-init" and forwards its lifecycle to them.
 */
public class GameActivity extends Activity {
    /**
     * Filled in onCreate and empty before it; its order is the order in which the lifecycle
     * methods below call the modules.
     */
    private final List<ActionResponse> responses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSDKConfig config = new AppSDKConfig();
        config.GameID = SDKConfig.gameId;
        config.Channel = BuildInfo.CHANNEL;
        config.MiMOAdId = BuildInfo.AD_APP_KEY;
        // Runs before any module is registered or started, since code such as AdConfig reads the
        // activity and GameID back from AppSDK.
        AppSDK.getInstance().init(this, config);
        EasyConfig.getInstance().setServer(getString(R.string.sdk_server_url));

        responses.add(RealNameActionResponse.getInstance());
        responses.add(OnekeyActionResponse.getInstance());
        responses.add(MiMoAdActionResponse.getInstance());
        responses.add(XiaoMiActionResponse.getInstance());
        // Every module must register before the dispatch below: ActionCenter drops an action whose
        // name has no registered response, so a module registered later never sees
        // "native-game-init".
        for (ActionResponse response : responses) {
            response.registerAction();
        }
        ActionCenter.getInstance().dispatchActionToNatvieResponses(new Action("native-game-init", 0));
        Log.i("GameActivity started: game " + config.GameID + ", channel " + config.Channel);
    }

    /**
     * Rebuilt on every call by filtering responses; a module that does not implement
     * ActivityCallback gets no lifecycle calls.
     */
    private List<ActivityCallback> callbacks() {
        List<ActivityCallback> list = new ArrayList<>();
        for (ActionResponse response : responses) {
            if (response instanceof ActivityCallback) {
                list.add((ActivityCallback) response);
            }
        }
        return list;
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ActivityCallback callback : callbacks()) {
            callback.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityCallback callback : callbacks()) {
            callback.onResume(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // |= does not short-circuit, so every module sees the key even after one has handled it;
        // the platform's default handling runs only when none returned true.
        boolean handled = false;
        for (ActivityCallback callback : callbacks()) {
            handled |= callback.onKeyDown(keyCode, event);
        }
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityCallback callback : callbacks()) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (ActivityCallback callback : callbacks()) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // Unlike the methods above, which call super first, the modules are told before
        // super.onDestroy runs.
        for (ActivityCallback callback : callbacks()) {
            callback.onDestroy();
        }
        super.onDestroy();
    }
}
