/*
 * Sets up the app process: gives secondary processes their own WebView data directory,
 * pre-initializes Umeng analytics and copies the game id into SDKConfig, then notifies the
 * analytics agent when the app terminates.
 */
package com.lanbero.gamesdk;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.selbeza.config.BuildInfo;
import com.lanbero.gamesdk.common.config.SDKConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class GameApplication extends MultiDexApplication {
	@Override
	public void onCreate() {
		super.onCreate();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			String processName = Application.getProcessName();
			String packageName = getPackageName();
			// Only secondary processes get a suffix, so the main process keeps the default WebView
			// data directory.
			if (!packageName.equals(processName)) {
				WebView.setDataDirectorySuffix(processName);
			}	
		}

		UMConfigure.preInit(getApplicationContext(), BuildInfo.UMENG_APP_KEY, BuildInfo.PUBLISH_CHANNEL);
		SDKConfig.gameId = BuildInfo.GAME_ID;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		MobclickAgent.onKillProcess(this);
	}
}
