/*
 * Bridges the action bus to the game-center SDK for login, payment and exit. registerAction
 * subscribes the shared instance to six actions: onNativeAction handles init, the support check,
 * payment and two user-info requests, and onAction handles logout. A login result is kept in mUid,
 * mSession and mNickname and answered through returnUserInfo according to the action that asked
 * for it. Each payment result is both replied to the caller and logged by sendPayEvent. Cached
 * user data is cleared by removeUserInfo when the logged-in account changes, when login fails and
 * on logout.
 */
package com.lanbero.xiaomi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.action.ActivityCallback;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.Utils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;

import java.util.HashMap;
import java.util.Map;

public class XiaoMiActionResponse extends ActionResponse implements ActivityCallback {
    /**
     * Account fields from the last successful login; a later failed login leaves them set and only
     * clears the cached user data.
     */
    private String mUid;
    private String mSession;
    private String mNickname;
    private String TAG = "XiaomiActionResponse";
    public XiaoMiActionResponse() throws SingletonException {
        super();
    }

    /**
     * Returns the shared instance from the inherited getInstance(Class), or null if that call
     * throws, because the exception is swallowed.
     */
    public static XiaoMiActionResponse getInstance() {
        XiaoMiActionResponse instance = null;
        try {
            instance = getInstance(XiaoMiActionResponse.class);
        } catch (Exception e) {
        }
        return instance;
    }


    /**
     * 获取用户信息，通过小米登录
     *
     * @param act
     */
    private void getUserInfo(Action act) {
        UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
        // Each request runs a fresh SDK login, and the reply is sent from the login callback
        // through returnUserInfo.
        login(act);
    }


    /**
     * Builds the purchase from the action's extra map, with defaults of 0 for the amount and empty
     * strings for the rest, then starts the SDK payment. The result arrives later in
     * finishPayProcess, and the captured map supplies the order id used to report the order after
     * success.
     */
    private void handlePay(final Action act) {
        final Map<String, Object> map = act.extra;
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setAmount(SafeMap.transformTo(map, "amount", 0));
        miBuyInfo.setCpUserInfo(SafeMap.transformTo(map, "cpUserInfo", ""));
        miBuyInfo.setCpOrderId(SafeMap.transformTo(map, "cpOrderId", ""));//string类型
        MiCommplatform.getInstance().miUniPay(AppSDK.getInstance().getActContext(), miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int errcode) {
                switch (errcode) {
                    case 0: //支付成功
                        // On success the pay event is logged, two success replies are sent, and
                        // the order is reported to the SDK as delivered under the same cpOrderId.
                        sendPayEvent("paysuccess", act, null);
                        replyActionNativeSuccess("native-xiaomi-pay-reply", act.getTag());
                        replyActionNativeSuccess("native-pay-finish", act.getTag(), null);
                        MiReportOrder miReportOrder = new MiReportOrder();
                        miReportOrder.setCpOrderId(SafeMap.transformTo(map, "cpOrderId", ""));
                        //是否已发货
                        miReportOrder.setDelivery(true);
                        //发货信息
                        miReportOrder.setErrMsg("发货成功");
                        //上报订单
                        MiCommplatform.getInstance().miReportOrder(miReportOrder);
                        break;
                    // Each listed failure code sends an error reply with that code and message,
                    // then logs a payfail event with the same message; any other code gets the
                    // default message.
                    case -18006://操作正在进行中
                        replyActionErrorToNative("native-xiaomi-pay-reply", act.getTag(), errcode, "操作正在进行中");
                        sendPayEvent("payfail", act, "操作正在进行中");
                        break;
                    case -18004://用户取消
                        replyActionErrorToNative("native-xiaomi-pay-reply", act.getTag(), errcode, "用户取消");
                        sendPayEvent("payfail", act, "用户取消");
                        break;
                    case -18003://购买失败
                        replyActionErrorToNative("native-xiaomi-pay-reply", act.getTag(), errcode, "购买失败");
                        sendPayEvent("payfail", act, "购买失败");
                        break;
                    default:
                        replyActionErrorToNative("native-xiaomi-pay-reply", act.getTag(), errcode, "小米平台返回未知错误");
                        sendPayEvent("payfail", act, "小米平台返回未知错误");
                        break;
                }

            }
        });
    }

    /**
     * act may be null. In that case a successful login still updates the account fields and the
     * saved uid, but nothing is replied and nothing is cleared on failure.
     */
    private void login(final Action act) {
        MiCommplatform.getInstance().miLogin(AppSDK.getInstance().getActContext(), new OnLoginProcessListener() {
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                switch (code) {
                    case 0: //登陆成功
                        mUid = accountInfo.getUid();
                        mSession = accountInfo.getSessionId();
                        mNickname = accountInfo.getNikename();
                        // A uid that differs from the one saved in preferences counts as a new
                        // account: the cached user data is wiped before the new uid is saved. For
                        // example, saved "a" and a login as "b" clear the data and save "b", while
                        // a login as "a" keeps it.
                        if(!mUid.equals(Utils.getPreString("xiaomiUid"))){
                            removeUserInfo();
                            Utils.putPreString("xiaomiUid", mUid);
                        }
                        if(act != null){
                            returnUserInfo(true, act);
                        }

                        break;
                    // Each failure branch, including the default, acts only when act is non-null.
                    // It clears the cached user data and puts the code and message into act.meta,
                    // which returnUserInfo reads for the error reply.
                    case -102://登陆失败
                        if(act != null){
                            removeUserInfo();
                            act.meta = new Action.ActionMeta(code, "登陆失败");
                            returnUserInfo(false, act);
                        }
                        break;
                    case -12://取消登陆
                        if(act != null){
                            removeUserInfo();
                            act.meta = new Action.ActionMeta(code, "取消登录");
                            returnUserInfo(false, act);
                        }
                        break;
                    case -18006://登录操作正在进行中
                        if(act != null){
                            removeUserInfo();
                            act.meta = new Action.ActionMeta(code, "登录操作正在进行中");
                            returnUserInfo(false, act);
                        }
                        break;
                    default://位置错误
                        if(act != null){
                            removeUserInfo();
                            act.meta = new Action.ActionMeta(code, "小米平台位置错误");
                            returnUserInfo(false, act);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Opens the SDK exit flow; only result code 10001 is acted on, and any other code sends
     * nothing and leaves the app running.
     */
    private void loginOut(final Action act) {
        MiCommplatform.getInstance().miAppExit(AppSDK.getInstance().getActContext(), new OnExitListner() {

            @Override

            public void onExit(int code) {

                if (code == 10001) {
                    // 点击确认退出
                    if(act != null){
                        String deviceId = Utils.getDeviceID();
                        removeUserInfo();
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("dId", deviceId);
                        HTLogUtils.htLogEvent("sdk_logoutl", map, null);
                        XiaoMiActionResponse.getInstance().replyActionSuccess(act.action, act.getTag(), null);
                        XiaoMiActionResponse.getInstance().replyActionToNative("native-user-logout", act.getTag(), map);
                    }else {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                }

            }

        });
    }

    /**
     * Used for an account change, a login failure and a logout, so all three cached entries are
     * always dropped together.
     */
    private void removeUserInfo(){
        Utils.removeObjectByKey("userinfo");
        Utils.removeObjectByKey("sdk_info");
        Utils.removeObjectByKey("sdk_last_info");
    }
    /**
     * Replies according to the action that started the login. The try request gets a reply with no
     * data whether or not login succeeded. getcode gets the account fields on success, or the code
     * and message from act.meta on failure. Any other action name gets no reply.
     */
    private void returnUserInfo(boolean success, final Action action) {
        switch (action.action) {
            case "sdk-get-xiaomi-info-try-req":
                replyActionToNative("sdk-get-xiaomi-info-try-reply", action.tag, null);
                break;
            case "native-xiaomi-getcode":
                if (action.extra == null) {
                    action.extra = new HashMap<String, Object>();
                }
                if (success) {
                    action.extra.put("xiaomiAppAccountId", mUid);
                    action.extra.put("nickName", mNickname);
                    action.extra.put("xiaomiSession", mSession);
                    //返回成年，todo
                    int age = 18;
                    action.extra.put("age", age);
                    replyActionToNative("native-reply-xiaomi-getcode", action.tag, action.extra);
                } else {
                    // Depends on act.meta having been set by a failure branch in login before this
                    // call.
                    replyActionErrorToNative("native-reply-xiaomi-getcode", action.tag, action.meta.errCode, action.meta.errMsg);
                }
                break;
        }
    }

    /**
     * Logs an sdk_c_pay event with the state, the pay type and an optional callback message. When
     * the action has extra data, it also adds the order id and amount (defaults "" and 0) and
     * posts a native-applog-pay action whose state is true only for paysuccess. It reads the keys
     * orderId and money, which differ from the cpOrderId and amount keys used to build the
     * purchase.
     */
    final private void sendPayEvent(String pay_state, final Action action, String callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("pay_state", pay_state);
        if (action != null && action.extra != null) {
            String orderId = SafeMap.transformTo(action.extra, "orderId", "");
            int money = SafeMap.transformTo(action.extra, "money",0);
            map.put("order_id", orderId);
            map.put("pay_amount", money);
            //AppLog
            HashMap<String, Object> appLogPayData = new HashMap<>();
            appLogPayData.put("money", money);
            appLogPayData.put("type", "xiaomiPay");
            appLogPayData.put("state", "paysuccess".equals(pay_state));
            appLogPayData.put("orderId", orderId);
            replyActionToNative(new Action("native-applog-pay", 1, appLogPayData));

        }
        map.put("pay_type", "xiaomiPay");
        if (!TextUtils.isEmpty(callback)) {
            map.put("pay_callback", callback);
        }
        HTLogUtils.htLogEvent("sdk_c_pay", map, null);
    }

    @Override
    public void onAction(Action action) {
        // Only user-logout is handled here; every other action name is ignored.
        switch (action.action) {
            case "user-logout":
                loginOut(action);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Time of the last back press in milliseconds; because it starts at 0, the first press is
     * never taken as a double press.
     */
    private long firstClickBack = 0;
    /**
     * Two back presses within 1500 ms open the exit flow with no action, so confirming it kills
     * the process. For example, presses at 10000 and 11200 differ by 1200 and trigger it, while
     * presses at 10000 and 12000 only record 12000. Other keys and single presses return false, so
     * the event is not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            long nowTime = System.currentTimeMillis();
            if ((nowTime - firstClickBack) <= 1500) {
                loginOut(null);
                return true;
            }
            firstClickBack = nowTime;
        }
        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onNativeAction(Action action) {
        // native-game-init passes the user's agreement to the SDK, the support request is answered
        // with success at once, and both user-info actions go through the same login.
        switch (action.action) {
            case "native-game-init":
                MiCommplatform.getInstance().onUserAgreed(AppSDK.getInstance().getActContext());
                break;
            case "native-xiaomi-support-req":
                replyActionNativeSuccess("native-xiaomi-support-reply", action.getTag());
                break;
            case "native-xiaomi-pay-req":
                handlePay(action);
                break;
            case "native-xiaomi-getcode":
            case "sdk-get-xiaomi-info-try-req":
                getUserInfo(action);
                break;
        }
    }

    @Override
    public void registerAction() {
        // Each name registered here needs a matching case in onAction or onNativeAction; otherwise
        // it arrives and is silently ignored.
        XiaoMiActionResponse instance = getInstance();
        ActionCenter.getInstance().addAction("native-game-init", instance);
        ActionCenter.getInstance().addAction("native-xiaomi-support-req", instance);
        ActionCenter.getInstance().addAction("native-xiaomi-getcode", instance);
        ActionCenter.getInstance().addAction("sdk-get-xiaomi-info-try-req", instance);
        ActionCenter.getInstance().addAction("native-xiaomi-pay-req", instance);
        ActionCenter.getInstance().addAction("user-logout", instance);
    }
}
