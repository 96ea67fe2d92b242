/*
 * Shows a non-cancelable dialog that collects a name and an ID-card number, checks them locally
 * and posts them to VerificationApi. Submit first shows a loading overlay through AppSDK. Each
 * exit path hides it again: after a three-second delay when local validation fails, and at once
 * for the under-age, missing-record and network outcomes. Results go back through
 * RealNameActionResponse, using the name and tag of the Action given to the constructor. On
 * success the stored "sdk_info" and "sdk_last_info" records are rewritten with the birthday and
 * the real-name flag.
 */
package com.lanbero.realname.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.AlertInfo;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.realname.IDCard;
import com.lanbero.realname.R;
import com.lanbero.realname.RealNameActionResponse;
import com.lanbero.realname.request.VerificationApi;

import java.util.HashMap;
import java.util.Map;

public class RealNameAuthDialog extends Dialog {

    private static final String TAG = "RealNameAuthDialog";
    /**
     * The action that opened the dialog; its action name and tag address the cancel, error and
     * success replies.
     */
    private Action currentAction;
    /**
     * Read from the action's "isHiddenClose" extra, defaulting to false; when true the close
     * button is GONE, leaving a successful verification as the only path in this class that
     * dismisses the dialog.
     */
    private boolean isHiddenClose;
    private ImageView closeBtn;
    private EditText inputName;
    private EditText inputId;
    private Button submit;


    /**
     * Assigned in onCreate after the touch listener that uses it is registered; touches only
     * arrive once the dialog is shown, by which time it is set.
     */
    private GestureDetector detector;

    private LinearLayout total;

    public RealNameAuthDialog(Action action) {
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme);
        // Back presses and outside taps do not dismiss, so the dialog ends only through the close
        // button or a successful submit.
        setCancelable(false);
        isHiddenClose = SafeMap.transformTo(action.extra, "isHiddenClose", false);
        currentAction = action;
    }

    /**
     * Sends a "hide_loading" action to the native side, either immediately or after 3000 ms. The
     * delayed case uses a Handler bound to the calling thread's Looper. Local validation failures
     * use the delay, so the overlay lingers briefly while the error toast appears.
     */
    public void hideLoading(boolean delay) {
        if (delay) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 隐藏执行
                    Action action = new Action("hide_loading", 1, null);
                    AppSDK.getInstance().sendActionFromNative(action);
                }
            }, 3000);
        } else {
            Action action = new Action("hide_loading", 1, null);
            AppSDK.getInstance().sendActionFromNative(action);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_auth);
        closeBtn = findViewById(R.id.closeBtn);
        inputName = findViewById(R.id.inputName);
        inputId = findViewById(R.id.inputId);
        submit = findViewById(R.id.submit);
        total = findViewById(R.id.total);
        closeBtn.setOnClickListener(clickListener);
        closeBtn.setVisibility(isHiddenClose ? View.GONE : View.VISIBLE);
        submit.setOnClickListener(clickListener);
        inputId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the id field resets its border from the red error style back to the
                // normal one.
                inputId.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_stroke_corner20));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each touch is copied with its raw screen coordinates, given to the detector and then
        // recycled; the copy keeps the caller's event unchanged.
        total.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MotionEvent event = MotionEvent.obtain(motionEvent);
                event.setLocation(motionEvent.getRawX(), motionEvent.getRawY());
                boolean handled = detector.onTouchEvent(event);
                event.recycle();
                return handled;
            }
        });
        detector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the listener return true, so the rest of the
                // gesture keeps arriving and a double tap can be recognised.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                // 双击响应
                // Without a stored sdk_info record there is no id to copy.
                CombSdkInfo sdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
                if (sdkInfo != null) {
                    // The id comes from "sdk_info" and is passed as text to Utils.copyStr.
                    String deviceId = String.valueOf(sdkInfo.getUniqueId());
                    Utils.copyStr(AppSDK.getInstance().getActContext(), deviceId);
                }
                // Returning false leaves the double tap unconsumed.
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {

                return false;
            }
        });


    }


    /**
     * One listener serves both buttons and branches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.closeBtn) {
                // 回复取消实名认证
                RealNameActionResponse.getInstance().replyActionToNative("cancel-real-name", currentAction.getTag(), null);
                dismiss();
            } else if (view.getId() == R.id.submit) {
                // The loading overlay is shown before any validation, so every early return below
                // has to hide it again.
                HashMap<String, Object> showLoading = new HashMap<>();
                showLoading.put("title", "认证中...");
                Action action = new Action("show_loading", 1, showLoading);
                AppSDK.getInstance().sendActionFromNative(action);

                // 点击认证
                String name = inputName.getText().toString();
                // Only emptiness is checked, so a name of spaces passes; an empty name turns the
                // field red, shows a toast and stops the submit.
                if (name.length() == 0) {
                    hideLoading(true);
                    inputName.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_red_corner20));
                    Utils.showToast("请输入姓名");
                    return;
                } else {
                    inputName.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_stroke_corner20));
                }

                String id = inputId.getText().toString();

                // 测试身份证号跳过格式校验
                if ("111111201001011111".equals(id)) {
                    inputId.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_stroke_corner20));
                } else {
                    // Apart from the one fixed test number above, the id must pass
                    // IDCard.IDCardValidate, or the field turns red and the submit stops with the
                    // delayed hide.
                    if (!IDCard.IDCardValidate(id)) {
                        hideLoading(true);
                        inputId.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_red_corner20));
                        Utils.showToast("身份证号码无效,请检查是否正确输入");
                        return;
                    } else {
                        inputId.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_stroke_corner20));
                    }
                }


                // 检查用户生日是否迎合防沉迷年龄段
                String userBirthday = Utils.getBirthDay(id);
                // The birthday is cut from the id as yyyyMMdd and turned into an age, which is
                // compared with the configured AddictionAge.
                int age = Utils.getAgeByFormat(userBirthday, "yyyyMMdd");
                if (age < AppSDK.getInstance().getAppSDKConfig().AddictionAge) {
                    // 提示 弹出防沉迷限制对话框
                    hideLoading(false);
                    AppSDK.getInstance().actContext.runOnUiThread(() -> {
                        AlertInfo tpl = new AlertInfo();
                        tpl.setButtonTp(0);
                        tpl.setTitle("防沉迷提醒");
                        tpl.setMsg("亲爱的玩家您好，您的年龄尚未达到有关部门颁布的游戏适龄标准，因此暂时无法游玩，感谢您的关注！");
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("isHiddenClose", true);
                        // The anti-addiction dialog gets its own synthetic action with
                        // isHiddenClose set to true, so it is built on the UI thread without
                        // reusing currentAction.
                        Action fakeAction = new Action("real_name_show_auth", 1, params);
                        new AntiAddictionDialog(fakeAction, tpl).show();
                    });
                    return;
                }


                CombSdkInfo sdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
                EnvCombSdkInfo envCombSdkInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
                // Both stored records are needed, because both are rewritten on success; if either
                // is missing, error 10048 is replied and no request is made.
                if (sdkInfo != null && envCombSdkInfo != null) {

                    Map<String, Object> params = new HashMap<>();
                    params.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
                    params.put("gameTp", AppSDK.getInstance().getAppSDKConfig().GameTp);
                    // The uniqueId sent comes from "sdk_last_info", not from the "sdk_info" record
                    // that the double tap copies.
                    params.put("uniqueId", envCombSdkInfo.getUniqueId());
                    params.put("name", name);
                    params.put("idCard", id);
                    String jsonData = Utils.mapToJson(params);
                    // The name and id number stay out of the log.
                    Log.d(TAG, "JsonData fields=" + params.keySet());

                    // The request is bound to the SDK's activity lifecycle object, and the
                    // callbacks below run when it completes.
                    EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new VerificationApi()).json(jsonData)
                            .request(new OnHttpListener<HttpData<String>>() {
                                @Override
                                public void onFail(Exception e) {
                                    // A network failure replies error 10050 and leaves the dialog
                                    // open, so the user can submit again.
                                    hideLoading(false);
                                    if (currentAction != null) {
                                        RealNameActionResponse.getInstance().replyActionError(currentAction.action, currentAction.getTag(), 10050, StrUtils.getString(10050));
                                    }
                                }


                                @Override
                                public void onSucceed(HttpData<String> data) {
                                    hideLoading(false);
                                    // Success needs a non-null response whose meta reports error
                                    // code 0; a missing meta or any other code is handled by the
                                    // else branch.
                                    if (data != null && data.getMeta() != null && data.getMeta().getErrCode() == 0) {
                                        // The birthday is derived again from the id captured by
                                        // this callback. Both records then get the same birthday
                                        // and a true realName, and are saved back under their
                                        // original keys.
                                        String birthday = Utils.getBirthDay(id); //yyyyMMdd
                                        sdkInfo.setBirthday(birthday);
                                        sdkInfo.setRealName(true);
                                        Utils.setObjectByKey("sdk_info", sdkInfo);

                                        envCombSdkInfo.setBirthday(birthday);
                                        envCombSdkInfo.setRealName(true);
                                        Utils.setObjectByKey("sdk_last_info", envCombSdkInfo);

                                        if (currentAction != null) {
                                            // The success reply carries the stored "userinfo"
                                            // object converted to a map.
                                            UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
                                            RealNameActionResponse.getInstance().replyAction(currentAction.action, currentAction.getTag(), Utils.objectToMap(userInfo));
                                        }
                                        Utils.showToast("实名认证成功");
                                        // After the reply, "real-name-success" and then
                                        // "native-start-heart-beat" go to the native side in that
                                        // order, and only then is the dialog dismissed.
                                        Action successAction = new Action("real-name-success", 0);
                                        RealNameActionResponse.getInstance().replyActionToNative(successAction);

                                        Action heartBeatAction = new Action("native-start-heart-beat", 0);
                                        RealNameActionResponse.getInstance().replyActionToNative(heartBeatAction);
                                        dismiss();
                                    } else {
                                        // A rejected verification shows a toast and replies error
                                        // 10049; the dialog stays open for another attempt.
                                        Utils.showToast("实名认证失败,请稍后重试");
                                        RealNameActionResponse.getInstance().replyActionError(currentAction.action, currentAction.getTag(), 10049, StrUtils.getString(10049));

                                    }

                                }
                            });
                } else {
                    // The overlay is hidden immediately here because no request was started.
                    hideLoading(false);
                    if (currentAction != null) {
                        RealNameActionResponse.getInstance().replyActionError(currentAction.action, currentAction.getTag(), 10048, StrUtils.getString(10048));
                    }
                }

            }
        }
    };


}
