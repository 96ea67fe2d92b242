/*
 * Holds the SDK's settings as public, mutable fields: platform IDs and keys, channel names,
 * feature switches, device identifiers and game identity. Instances carry no logic of their own.
 * The log reporter reads several of these fields when it tags and uploads events, and it writes
 * ClientVersion back when that field is empty.
 */
package com.lanbero.gamesdk.common.config;

import java.util.Map;

public class AppSDKConfig {
    /**
     * These are the values for env: three distinct ints, 0, 1 and 2. Nothing here checks that env
     * holds one of them.
     */
    public static final  int    AppEnv_Product   = 0;
    public static final  int    AppEnv_Test      = 1;
    public static final  int    AppEnv_Dev       = 2;
    /**
     * This field is static, so it is one value shared by the whole process, not one per config
     * instance.
     */
    public static String OVIVO_APPID  = "";
    public        String       WeChatAppID;
    public        String       QQAppID;
    public        String       UmengAppID;
    public        String       UmengChannel;
    public        String       GoogleClientID;
    public        String       TapTapClientID;
    public        String       TapTapClientToken;
    public        String       TapTapServerUrl;
    public        String       TapTapAPPID;
    public        String       DouYinClientId;
    /**
     * Track events send this as both sdk_current_channel and game_channel. String.valueOf turns a
     * null here into the text null rather than throwing.
     */
    public        String       Channel;
    public        String       TopOnChannel;
    public        String       SubTopOnChannel;
    public        boolean      TopOnDebug       = false;
    /**
     * This starts non-null, so track events carry it as sdk_first_channel and game_origin_channel.
     * They fall back to unknow only if it is set to null.
     */
    public        String       GameOriginChannel= "selbeza";
    public        String       TopOnAppID;
    public        String       TopOnAppKey;
    public        String       BuglyAppID;
    public        String       OneKeyAppID;
    public        boolean      isUmengLogEnabled  = false;
    /**
     * Starts at 0, which equals AppEnv_Product.
     */
    public        int          env                = 0;
    public        boolean      isEnableOAID       = true;
    public        boolean      isSupportOAID      = false;
    /**
     * OAID and OAID_MIIT start as empty strings rather than null, so track events send empty
     * values until something fills them in.
     */
    public        String       OAID               = "";
    public        String       OAID_MIIT          = "";
    public        boolean      isEnableLog        = true;
    public        boolean      isEnabledLogcat    = false;
    public        boolean      useCustomProtocol  = false;
    public        boolean      isEnableWriteLogToFile = false;
    /**
     * Track events report this as #lib_version.
     */
    public        String       SdkVersion            = "4.4.6-cn-release";
    public        String       AppVersion;
    public        boolean      isOneKeyDebug         = false;
    public        boolean      isEnableTongDun       = false;
    public        boolean      isPushLogEnable       = false;
    public        boolean      isOtherPushEnable     = false;
    public        String       MiPushAppId              = null;
    public        String       MiPushAppKey             = null;
    public        String       OppoAppKey               = null;
    public        String       OppoAppSecret            = null;
    public        boolean      isReadSDCardUdid         = false;
    public        String       CryptVersion             = "1.1.0";
    public        String       BuildTime                = "20220816_114316";
    public        int          AddictionAge     = 0;
    /**
     * Starts at -1 rather than 0, so an unset value stays distinct from a measured height of zero.
     */
    public        int          mNotchHeight     = -1;
    /**
     * GameID, GameVersion and GameTp go into the top-level body of every log upload, not into each
     * log's extra map.
     */
    public        String       GameID;
    public        String       Key;
    public        String       GameTp;
    public        String       PaypalClientId = "";
    public        String       GameUrl;
    public        String       GameVersion;
    /**
     * Track events send this as #device_id. A null value becomes the text null.
     */
    public        String       AndroidID;
    /**
     * When this is null or empty, the log reporter fills it from the app package's versionName the
     * first time it tags a track event. After that, the cached value is reused.
     */
    public        String       ClientVersion;
    public        String       UA                 = "HortorApk/h5app";
    public        String       AppLogKey          = "";
    public        String       ToBidAdId;
    public        Map<String,Object> mConversionDataMap     = null;
    public        long         TapAdMediaId       = 0;
    public        String       HsdkVersion;
    public        String       ComGameId;
    public        String       MiMOAdId           = "";
    public        String       VivoAdId           = "YOUR_VIVO_AD_ID";
    public        String       OppoAdId           = "";
    public        String       TTAppId;
    public        String       BlackBox;
    public        boolean      isDebug            = false;
    public        boolean      AccountStateCanToken = false;
    public        int          ServerArea          = 0;
    public        int          NetWorkCheckState   = 0;
    public        String       SwitchesParams      = "app-Android";
    public        String       icpRegisterNum      = "";
    public        String       icpRegisterUrl      = "";
    public        boolean      isExitGame          = true;
    public        String       OriProgramAppId     = "";
    public        String       TapAdMediaKey       = "";
    public        String       activeLoginMatchId  = "";
    public        String       ipV6                = "";
    public        int          GetHonorOaid      = 0;
    public        double       designSize        = 0;
    /**
     * Track events send this unchanged as sdk_file_message, so the empty default goes out when
     * nothing sets it.
     */
    public        String       fileMessage       = "";
    public        long         launchDuringTime  = 1000;
    public        int          AceGameId         = 0;
    public        String       AceGameKey        = "";

}
