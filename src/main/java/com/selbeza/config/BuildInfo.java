/*
 * Compile-time constants describing this build and the service keys it uses; GameApplication reads
 * UMENG_APP_KEY and PUBLISH_CHANNEL to pre-initialize analytics and GAME_ID to set
 * SDKConfig.gameId.
 */
package com.selbeza.config;

public final class BuildInfo {
  /**
   * As static final constants these are inlined into classes that reference them, so changing a
   * value needs those classes recompiled.
   */
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selbeza.fejsf.mi";
  public static final String BUILD_TYPE = "release";
  public static final String CHANNEL = "xiaomi";
  public static final int VERSION_CODE = 395;
  public static final String VERSION_NAME = "3.9.5";
  public static final String BUILD_NUMBER = "5280297";
  public static final String SDK_EXTRA_0 = "";
  public static final String COMMIT_ID = "16e7e87751";
  /**
   * GameApplication passes this one, not CHANNEL, as the analytics channel.
   */
  public static final String PUBLISH_CHANNEL = "xiaomi";
  public static final boolean MINIFY_ENABLED = false;
  public static final String GAME_ID = "fejsfmerge_mix";
  public static final String SDK_EXTRA_1 = "";
  public static final String SDK_EXTRA_2 = "";
  public static final String SDK_EXTRA_3 = "";
  public static final String AD_APP_KEY = "YOUR_AD_APP_KEY";
  public static final String SIGN_KEY = "YOUR_SIGN_KEY";
  public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
  public static final String SDK_EXTRA_4 = "";
  public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
  public static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
}
