/*
 * Builds the layout for the one-key phone-number login dialog, in a portrait and a landscape
 * variant, along with the custom views it hosts: a title bar, an "other phone number" button, a
 * row of alternate-login icons and a privacy-agreement alert. getPortraitConfig and
 * getLandscapeConfig store the caller's Action in currentAction, and every click handler later
 * copies that action's tag (or 0 when it is null) into the actions it dispatches through
 * ActionCenter. Each config call rebuilds its orientation's agreement alert and stores it in a
 * static field. showAgreementView reveals the alert for the current screen orientation, and its
 * Agree and notAgree buttons set the login manager's checkbox state and hide it again.
 */
package com.lanbero.onekey;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.WebBrowser;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.config.LoginConfig;
import com.lanbero.gamesdk.common.utils.AbScreenUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.tencent.tendinsv.OneKeyLoginManager;
import com.tencent.tendinsv.listener.TenDINsvCustomInterface;
import com.tencent.tendinsv.tool.TenDINsvUIConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigUtils {
    /**
     * Last Action passed to a config builder, shared by every listener in this class and read at
     * click time, not at build time. Building a new config therefore changes the tag sent by
     * clicks on views from an earlier config too.
     */
    private static Action currentAction;
    /**
     * Null until the matching getAlertAgreementView* method runs, and replaced on every later run.
     * The click listeners always hide whichever instance is currently stored.
     */
    public static FrameLayout alertViewPort=null;
    public static FrameLayout alertViewLand=null;
    /**
     * Inflates the landscape agreement alert to fill its parent and stores it in alertViewLand. It
     * starts GONE, so it appears only once showAgreementView makes it visible. Its four controls
     * all share landClickListener, which tells them apart by view id.
     */
    public static void getAlertAgreementViewLand() {
        alertViewLand = (FrameLayout)LayoutInflater.from(AppSDK.getInstance().getActContext()).inflate(R.layout.agreement_dialog,null);
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        alertViewLand.setLayoutParams(layoutParams);


        Button agree = alertViewLand.findViewById(com.lanbero.gamesdk.common.R.id.Agree);
        Button notAgree = alertViewLand.findViewById(com.lanbero.gamesdk.common.R.id.notAgree);
        TextView privacyText = alertViewLand.findViewById(com.lanbero.gamesdk.common.R.id.privacyText);
        privacyText.setText("《隐私条款》");
        TextView userAgreementText = alertViewLand.findViewById(com.lanbero.gamesdk.common.R.id.userAgreementText);
        userAgreementText.setText("《用户协议》");

        // Hidden until showAgreementView runs while the screen is in landscape.
        alertViewLand.setVisibility(View.GONE);



        // One shared listener for all four controls: two open agreement pages and two set the
        // checkbox and close the alert.
        privacyText.setOnClickListener(landClickListener);
        userAgreementText.setOnClickListener(landClickListener);
        agree.setOnClickListener(landClickListener);
        notAgree.setOnClickListener(landClickListener);
    }

    /**
     * Portrait twin of getAlertAgreementViewLand. It inflates the same layout into alertViewPort
     * and wires portClickListener, so only the portrait instance is hidden by its buttons.
     */
    public static void getAlertAgreementViewPort(){

        alertViewPort = (FrameLayout)LayoutInflater.from(AppSDK.getInstance().getActContext()).inflate(R.layout.agreement_dialog,null);
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        alertViewPort.setLayoutParams(layoutParams);


        Button agree = alertViewPort.findViewById(com.lanbero.gamesdk.common.R.id.Agree);
        Button notAgree = alertViewPort.findViewById(com.lanbero.gamesdk.common.R.id.notAgree);
        TextView privacyText = alertViewPort.findViewById(com.lanbero.gamesdk.common.R.id.privacyText);
        privacyText.setText("《隐私条款》");
        TextView userAgreementText = alertViewPort.findViewById(com.lanbero.gamesdk.common.R.id.userAgreementText);
        userAgreementText.setText("《用户协议》");

        // Hidden until showAgreementView runs while the screen is in portrait.
        alertViewPort.setVisibility(View.GONE);


        privacyText.setOnClickListener(portClickListener);
        userAgreementText.setOnClickListener(portClickListener);
        agree.setOnClickListener(portClickListener);
        notAgree.setOnClickListener(portClickListener);
    }

    /**
     * Chooses the alert from Utils.isScreenOrientationPortrait at call time, not from which config
     * was last built. If the field for the current orientation is still null, nothing is shown.
     */
    public static void showAgreementView(){

        if(Utils.isScreenOrientationPortrait()){
            if(alertViewPort!=null){
                alertViewPort.setVisibility(View.VISIBLE);
            }
        }
        else{
            if(alertViewLand!=null){
                alertViewLand.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Builds the landscape dialog config. With showOther the dialog is 318 tall and the privacy
     * line sits at 274; without it they are 272 and 229, leaving room for the icon row. It differs
     * from getPortraitConfig only in the privacy text size (9 here, 11 there) and in building the
     * landscape alert. clickListener receives title-bar clicks and is also called after the custom
     * buttons' own work.
     */
    public static TenDINsvUIConfig getLandscapeConfig(final View.OnClickListener clickListener, Action act, final boolean showOther){

        // Stored first, so the listeners created below, and any made by earlier calls, dispatch
        // with this action's tag.
        currentAction = act;
        Drawable finishImgPath = AppSDK.getInstance().getActContext().getResources().getDrawable(R.drawable.close_img);
        Drawable loginBtnBgPath = AppSDK.getInstance().getActContext().getResources().getDrawable(R.drawable.login_btn_bg);
        Drawable dialogXml = AppSDK.getInstance().getActContext().getResources().getDrawable(R.drawable.dialog_bg);
        Drawable checkImg = AppSDK.getInstance().getActContext().getResources().getDrawable(R.drawable.btn_checked);
        Drawable uncheckImg = AppSDK.getInstance().getActContext().getResources().getDrawable(R.drawable.btn_uncheck);
        Drawable bottomXml = AppSDK.getInstance().getActContext().getResources().getDrawable(R.drawable.button_border);

        // Sized 250 by 38 dp, the same as the login button set further down. Its 179 dp top margin
        // sits just below that button: offset 132 plus height 38 ends at 170, leaving a gap of 9.
        TextView otherPhoneLogin = new TextView(AppSDK.getInstance().getActContext());
        otherPhoneLogin.setText("其他手机号登录");
        otherPhoneLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        otherPhoneLogin.setWidth(AbScreenUtils.dp2px(AppSDK.getInstance().getActContext(),250));
        otherPhoneLogin.setHeight(AbScreenUtils.dp2px(AppSDK.getInstance().getActContext(),38));
        otherPhoneLogin.setGravity(Gravity.CENTER);
        otherPhoneLogin.setBackground(bottomXml);
        otherPhoneLogin.setTextColor(AppSDK.getInstance().getActContext().getResources().getColor(R.color.gray));
        RelativeLayout.LayoutParams phoneLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        phoneLayoutParams.setMargins(0,AbScreenUtils.dp2px(AppSDK.getInstance().getActContext(),179),0,0);
        phoneLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherPhoneLogin.setLayoutParams(phoneLayoutParams);





        // The dialog is 300 wide. Its height is the only part of the theme that depends on
        // showOther.
        TenDINsvUIConfig.Builder builder = new TenDINsvUIConfig.Builder();
        if(showOther){
            builder.setDialogTheme(true, 300, 318, 0, 0, false);
        }
        else{
            builder.setDialogTheme(true, 300, 272, 0, 0, false);
        }

        builder.setAuthBGImgPath(dialogXml);


        // The navigation bar is hidden, so the close and back controls come from the custom title
        // view added next. The nav return settings are still configured.
        builder.setAuthNavHidden(true);
        builder.setNavText("");
        builder.setNavColor(0xffffff);
        builder.setNavReturnImgPath(finishImgPath);
        builder.setNavReturnBtnOffsetRightX(25);
        builder.setNavReturnBtnWidth(15);
        builder.setNavReturnBtnHeight(15);

        // The title view has no SDK click callback (null is passed). Its icons call clickListener
        // directly through their own listeners.
        View title = getTitleView(clickListener);
        builder.addCustomView(title, false, false, null);

        builder.setLogoHidden(true);

        // Vertical stack inside the dialog: number field at 61, slogan at 97, login button at 132,
        // other-number button at 179, optional icon row at 225, privacy line at 229 or 274.
        builder.setNumFieldOffsetY(61);
        builder.setNumberBold(false);
        builder.setNumberSize(20);

        builder.setSloganOffsetY(97);
        builder.setSloganTextSize(10);

        builder.setLogBtnOffsetY(132);
        builder.setLogBtnWidth(250);
        builder.setLogBtnHeight(38);
        builder.setLogBtnText("本机号码一键登录");
        builder.setLogBtnTextSize(13);
        builder.setLogBtnImgPath(loginBtnBgPath);

        // Clicking the other-number button asks the login responders, via user_login_show_dialog,
        // to open the phone-number dialog. The request passes fromOnekey plus the showOtherLogin
        // and isHiddenClose flags read from LoginConfig at click time. It then forwards the click
        // to clickListener.
        builder.addCustomView(otherPhoneLogin, true, false, new TenDINsvCustomInterface() {
            @Override
            public void onClick(Context context, View view) {
                HashMap<String,Object> inputData=new HashMap<>();
                inputData.put("dialogType", "app-one-key-mobile");
                inputData.put("fromOnekey",true);
                inputData.put("showOtherLogin",AppSDK.getInstance().getLoginConfig().isShowOtherLoginView());
                inputData.put("isHiddenClose",AppSDK.getInstance().getLoginConfig().isDialogHiddenClose());
                // Sets showBack on the shared LoginConfig before dispatching, so responders that
                // read the config while handling the action already see true.
                AppSDK.getInstance().getLoginConfig().setShowBack(true);

                Action act;
                if(currentAction!=null){
                    // Tag taken from currentAction when clicked; 0 when no action was ever
                    // supplied.
                    act = new Action("user_login_show_dialog",currentAction.getTag(),inputData);
                }
                else{
                    act = new Action("user_login_show_dialog",0,inputData);
                }
                // Goes through dispatchActionToResponses, unlike the alternate-login paths, which
                // use the native dispatch.
                ActionCenter.getInstance().dispatchActionToResponses(act);
                if(clickListener!=null){
                    clickListener.onClick(view);
                }
            }
        });

        // The icon row is added only with showOther. Its individual icons are handled by
        // otherClickListener; this callback only forwards the click to clickListener.
        if(showOther){
            builder.addCustomView(getOtherLoginView(), true, false, new TenDINsvCustomInterface() {
                @Override
                public void onClick(Context context, View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
            });
            // Pushed down 45 to sit below the icon row at 225, matching the taller 318 dialog.
            builder.setPrivacyOffsetY(274);
        }
        else{
            builder.setPrivacyOffsetY(229);
        }

        builder.setCheckedImgPath(checkImg);
        builder.setUncheckedImgPath(uncheckImg);
        builder.setCheckBoxWH(14,14);

        builder.setPrivacyOffsetX(16);
        // The 14 by 14 checkbox is offset 8 and 1 within the privacy line, which is left-aligned
        // 16 in from the edge.
        builder.setcheckBoxOffsetXY(8,1);
        builder.setPrivacyOffsetGravityLeft(true);
        builder.setPrivacyTextSize(9);
        builder.setOperatorPrivacyAtLast(false);
        builder.setPrivacyNameUnderline(false);
        builder.setPrivacySmhHidden(false);

        // Rebuilds alertViewLand on every call and registers it as the custom privacy alert, so
        // the previously stored instance is replaced.
        getAlertAgreementViewLand();
        builder.addCustomPrivacyAlertView(alertViewLand);


        // Plain privacy text is dark grey and the agreement names are blue. setPrivacyText
        // supplies the surrounding pieces that are placed between and around the two agreement
        // names.
        builder.setAppPrivacyColor(Color.parseColor("#FF333333"), Color.parseColor("#FF1996FF"));
        // The agreement URLs are read from LoginConfig when the config is built, not when clicked.
        builder.setAppPrivacyOne("用户协议", AppSDK.getInstance().getLoginConfig().getUserAgreementUrl());
        builder.setAppPrivacyTwo("隐私政策",AppSDK.getInstance().getLoginConfig().getPrivacyAgreementUrl());
        builder.setPrivacyText("我同意","、","和","","并授权获得本机号码");
        return builder.build();
    }


    /**
     * Builds the row of alternate-login icons. All four slots start GONE, and the entry at
     * position i of the login order fills slot i. For example, the order [app-one-key-mobile,
     * app-we, app-visitor] leaves item1 hidden, shows item2 with wechat_logo and item3 with
     * vistor_logo, and keeps item4 hidden. With a null LoginConfig every slot stays hidden.
     */
    public static View getOtherLoginView(){
        View view=View.inflate(AppSDK.getInstance().getActContext(), R.layout.other_layout,null);
        ArrayList<ImageView> views=new ArrayList<>();
        ImageView item1 = view.findViewById(R.id.item1);
        ImageView item2 = view.findViewById(R.id.item2);
        ImageView item3 = view.findViewById(R.id.item3);
        ImageView item4 = view.findViewById(R.id.item4);
        item1.setVisibility(View.GONE);
        item2.setVisibility(View.GONE);
        item3.setVisibility(View.GONE);
        item4.setVisibility(View.GONE);
        // Every slot gets otherClickListener, but hidden ones cannot be clicked.
        item1.setOnClickListener(otherClickListener);
        item2.setOnClickListener(otherClickListener);
        item3.setOnClickListener(otherClickListener);
        item4.setOnClickListener(otherClickListener);
        views.add(item1);
        views.add(item2);
        views.add(item3);
        views.add(item4);

        LoginConfig config = AppSDK.getInstance().getLoginConfig();
        if(config!=null){
            ArrayList<String> loginOrder = config.getLoginOrderConfig();
            for(int index=0;index<loginOrder.size();index++){
                String item = loginOrder.get(index);
                // The one-key entry keeps its position in the order but leaves its slot hidden, so
                // positions still map one-to-one to slots.
                if(!item.equals("app-one-key-mobile")){
                    ImageView imgView = views.get(index);
                    imgView.setVisibility(View.VISIBLE);
                    // The tag is the only thing otherClickListener uses to choose a login route.
                    imgView.setTag(item);
                    // A tag outside these three cases still makes its slot visible, but this code
                    // sets no image for it.
                    switch (item){
                        case "app-we":
                            imgView.setImageResource(R.drawable.wechat_logo);
                            break;
                        case "app-qq":
                            imgView.setImageResource(R.drawable.qq_logo);
                            break;
                        case "app-visitor":
                            imgView.setImageResource(R.drawable.vistor_logo);
                            break;
                    }
                    imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        }



        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed 225 dp from the top of the dialog body, above the privacy line moved to 274 when
        // this row is shown.
        layoutParams.setMargins(0, AbScreenUtils.dp2px(AppSDK.getInstance().getActContext(), 225), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Sends native-req-action-qq-login-code to the native responders, with the current action's
     * tag or 0.
     */
    private static void qqLogin(HashMap<String,Object> inputData){
        Action act;
        if(currentAction!=null){
            act = new Action("native-req-action-qq-login-code",currentAction.getTag(),inputData);
        }
        else{
            act = new Action("native-req-action-qq-login-code",0,inputData);
        }
        ActionCenter.getInstance().dispatchActionToNatvieResponses(act);
    }

    /**
     * Same pattern as qqLogin, with the native-wx-getcode action.
     */
    private static void wechatLogin(HashMap<String,Object> inputData){
        Action act;
        if(currentAction!=null){
            act = new Action("native-wx-getcode",currentAction.getTag(),inputData);
        }
        else{
            act = new Action("native-wx-getcode",0,inputData);
        }
        ActionCenter.getInstance().dispatchActionToNatvieResponses(act);
    }

    /**
     * Same pattern, with the native-user-visitorlogin action.
     */
    private static void visitorLogin(HashMap<String,Object>inputData){
        Action act;
        if(currentAction!=null){
            act = new Action("native-user-visitorlogin",currentAction.getTag(),inputData);
        }
        else{
            act = new Action("native-user-visitorlogin",0,inputData);
        }
        ActionCenter.getInstance().dispatchActionToNatvieResponses(act);
    }


    /**
     * Handles the portrait agreement alert by view id. The two agreement labels open WebBrowser
     * from the SDK's activity context, passing the matching URL from LoginConfig as the "url"
     * extra. Agree and notAgree set the login manager's checkbox to true or false and then hide
     * alertViewPort. The alert stays open while a page is shown.
     */
    private static final View.OnClickListener portClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The privacy label opens the privacy URL and the user-agreement label opens the
            // user-agreement URL; both are read at click time.
            if (view.getId() == R.id.privacyText) {
                Intent intent = new Intent(AppSDK.getInstance().getActContext(), WebBrowser.class);
                intent.putExtra("url",AppSDK.getInstance().getLoginConfig().getPrivacyAgreementUrl());
                AppSDK.getInstance().getActContext().startActivity(intent);
            }
            else if (view.getId() == R.id.userAgreementText) {

                Intent intent = new Intent(AppSDK.getInstance().getActContext(), WebBrowser.class);
                intent.putExtra("url",AppSDK.getInstance().getLoginConfig().getUserAgreementUrl());
                AppSDK.getInstance().getActContext().startActivity(intent);
            }else if (view.getId() == R.id.Agree) {
                //隐私栏（协议）被选中
                OneKeyLoginManager.getInstance().setCheckBoxValue(true);
                if (null != alertViewPort) {
                    alertViewPort.setVisibility(View.GONE);
                }

            } else if (view.getId() == R.id.notAgree) {
                //隐私栏（协议）未选中
                OneKeyLoginManager.getInstance().setCheckBoxValue(false);
                if (null != alertViewPort) {
                    alertViewPort.setVisibility(View.GONE);
                }
            }
        }
    };


    /**
     * Landscape twin of portClickListener. It behaves the same way but hides alertViewLand.
     */
    private static final View.OnClickListener landClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.privacyText) {


                Intent intent = new Intent(AppSDK.getInstance().getActContext(), WebBrowser.class);
                intent.putExtra("url",AppSDK.getInstance().getLoginConfig().getPrivacyAgreementUrl());
                AppSDK.getInstance().getActContext().startActivity(intent);


            }
            else if (view.getId() == R.id.userAgreementText) {
                Intent intent = new Intent(AppSDK.getInstance().getActContext(), WebBrowser.class);
                intent.putExtra("url",AppSDK.getInstance().getLoginConfig().getUserAgreementUrl());
                AppSDK.getInstance().getActContext().startActivity(intent);

            }else if (view.getId() == R.id.Agree) {

                //隐私栏（协议）被选中
                OneKeyLoginManager.getInstance().setCheckBoxValue(true);
                if (null != alertViewLand) {
                    alertViewLand.setVisibility(View.GONE);
                }



            } else if (view.getId() == R.id.notAgree) {
                //隐私栏（协议）未选中
                OneKeyLoginManager.getInstance().setCheckBoxValue(false);
                if (null != alertViewLand) {
                    alertViewLand.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Handles taps on the alternate-login icons. Views without a String tag are ignored. It first
     * dispatches native-set-login-dialog-show with dialogShow true, then starts the login matching
     * the tag and closes the one-key dialog. An unrecognised tag sends only the first action and
     * leaves the dialog open.
     */
    private static final View.OnClickListener otherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getTag() instanceof  String){
                String type = (String) view.getTag();
                // The same map object is passed to both the dialog-show action and the login
                // action that follows.
                HashMap<String,Object>inputData=new HashMap<>();
                inputData.put("dialogShow",true);
                Action act;
                if(currentAction!=null){
                    act = new Action("native-set-login-dialog-show",currentAction.getTag(),inputData);
                }
                else{
                    act = new Action("native-set-login-dialog-show",0,inputData);
                }
                ActionCenter.getInstance().dispatchActionToNatvieResponses(act);
                if(type.equals("app-we")){
                    wechatLogin(inputData);
                    // The one-key dialog is closed only after the login action has been
                    // dispatched.
                    OnekeyActionResponse.getInstance().closeOnekeyLoginDialog();
                }
                else if(type.equals("app-qq")){
                    qqLogin(inputData);
                    OnekeyActionResponse.getInstance().closeOnekeyLoginDialog();
                }
                else if(type.equals("app-visitor")){
                   visitorLogin(inputData);
                    OnekeyActionResponse.getInstance().closeOnekeyLoginDialog();
                }


            }
        }
    };

    /**
     * Builds the portrait dialog config with the same layout, offsets and listeners as
     * getLandscapeConfig. It differs only in the 11 privacy text size and in attaching
     * alertViewPort. It also overwrites the shared currentAction.
     */
    public static TenDINsvUIConfig getPortraitConfig(final View.OnClickListener clickListener,Action act, final boolean showOther) {
        currentAction = act;
        Drawable finishImgPath = AppSDK.getInstance().getActContext().getResources().getDrawable(R.drawable.close_img);
        Drawable loginBtnBgPath = AppSDK.getInstance().getActContext().getResources().getDrawable(R.drawable.login_btn_bg);
        Drawable dialogXml = AppSDK.getInstance().getActContext().getResources().getDrawable(R.drawable.dialog_bg);
        Drawable checkImg = AppSDK.getInstance().getActContext().getResources().getDrawable(R.drawable.btn_checked);
        Drawable uncheckImg = AppSDK.getInstance().getActContext().getResources().getDrawable(R.drawable.btn_uncheck);
        Drawable bottomXml = AppSDK.getInstance().getActContext().getResources().getDrawable(R.drawable.button_border);

        TextView otherPhoneLogin = new TextView(AppSDK.getInstance().getActContext());
        otherPhoneLogin.setText("其他手机号登录");
        otherPhoneLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        otherPhoneLogin.setWidth(AbScreenUtils.dp2px(AppSDK.getInstance().getActContext(),250));
        otherPhoneLogin.setHeight(AbScreenUtils.dp2px(AppSDK.getInstance().getActContext(),38));
        otherPhoneLogin.setGravity(Gravity.CENTER);
        otherPhoneLogin.setBackground(bottomXml);
        otherPhoneLogin.setTextColor(AppSDK.getInstance().getActContext().getResources().getColor(R.color.gray));
        RelativeLayout.LayoutParams phoneLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        phoneLayoutParams.setMargins(0,AbScreenUtils.dp2px(AppSDK.getInstance().getActContext(),179),0,0);
        phoneLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherPhoneLogin.setLayoutParams(phoneLayoutParams);

        TenDINsvUIConfig.Builder builder = new TenDINsvUIConfig.Builder();

        // Height 318 leaves room for the icon row, as in landscape; 272 is used without it.
        if(showOther){
            builder.setDialogTheme(true, 300, 318, 0, 0, false);
        }
        else{
            builder.setDialogTheme(true, 300, 272, 0, 0, false);
        }

        builder.setAuthBGImgPath(dialogXml);


        builder.setAuthNavHidden(true);
        builder.setNavText("");
        builder.setNavColor(0xffffff);
        builder.setNavReturnImgPath(finishImgPath);
        builder.setNavReturnBtnOffsetRightX(25);
        builder.setNavReturnBtnWidth(15);
        builder.setNavReturnBtnHeight(15);

        View title = getTitleView(clickListener);
        builder.addCustomView(title, false, false, null);

        builder.setLogoHidden(true);

        builder.setNumFieldOffsetY(61);
        builder.setNumberBold(false);
        builder.setNumberSize(20);

        builder.setSloganOffsetY(97);
        builder.setSloganTextSize(10);

        builder.setLogBtnOffsetY(132);
        builder.setLogBtnWidth(250);
        builder.setLogBtnHeight(38);
        builder.setLogBtnText("本机号码一键登录");
        builder.setLogBtnTextSize(13);
        builder.setLogBtnImgPath(loginBtnBgPath);


        // Same other-number behaviour as in landscape: it dispatches user_login_show_dialog with
        // the LoginConfig flags, sets showBack first, and then forwards the click to
        // clickListener.
        builder.addCustomView(otherPhoneLogin, true, false, new TenDINsvCustomInterface() {
            @Override
            public void onClick(Context context, View view) {
                HashMap<String,Object> inputData=new HashMap<>();
                inputData.put("dialogType","app-one-key-mobile");
                inputData.put("fromOnekey",true);
                inputData.put("showOtherLogin",AppSDK.getInstance().getLoginConfig().isShowOtherLoginView());
                inputData.put("isHiddenClose",AppSDK.getInstance().getLoginConfig().isDialogHiddenClose());
                AppSDK.getInstance().getLoginConfig().setShowBack(true);

                Action act;
                if(currentAction!=null){
                    act = new Action("user_login_show_dialog",currentAction.getTag(),inputData);
                }
                else{
                    act = new Action("user_login_show_dialog",0,inputData);
                }
                ActionCenter.getInstance().dispatchActionToResponses(act);

                if(clickListener!=null){
                    clickListener.onClick(view);
                }
            }
        });


        // Same icon-row handling as in landscape: the privacy line moves from 229 to 274 when the
        // row is present.
        if (showOther) {
            builder.addCustomView(getOtherLoginView(), true, false, new TenDINsvCustomInterface() {
                @Override
                public void onClick(Context context, View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }

                }
            });
            builder.setPrivacyOffsetY(274);
        } else {
            builder.setPrivacyOffsetY(229);
        }

        builder.setCheckedImgPath(checkImg);
        builder.setUncheckedImgPath(uncheckImg);
        builder.setCheckBoxWH(14,14);

        builder.setPrivacyOffsetX(16);
        builder.setcheckBoxOffsetXY(8,1);
        builder.setPrivacyOffsetGravityLeft(true);
        builder.setPrivacyTextSize(11);
        builder.setOperatorPrivacyAtLast(false);
        builder.setPrivacyNameUnderline(false);
        builder.setPrivacySmhHidden(false);

        builder.setAppPrivacyColor(Color.parseColor("#FF333333"), Color.parseColor("#FF1996FF"));
        builder.setAppPrivacyOne("用户协议", AppSDK.getInstance().getLoginConfig().getUserAgreementUrl());
        builder.setAppPrivacyTwo("隐私政策",AppSDK.getInstance().getLoginConfig().getPrivacyAgreementUrl());
        builder.setPrivacyText("我同意","、","和","","并授权获得本机号码");
        // Built after the privacy settings and registered as the alert; each call replaces
        // alertViewPort.
        getAlertAgreementViewPort();
        builder.addCustomPrivacyAlertView(alertViewPort);
        return builder.build();
    }


    /**
     * Inflates the title bar with a back and a close icon, both wired to clickListener, which must
     * tell them apart by view id. The back icon is always INVISIBLE, so it keeps its space but
     * cannot be tapped. The close icon is GONE when LoginConfig asks for the close control to be
     * hidden.
     */
    public static View getTitleView(View.OnClickListener clickListener) {
        View view = View.inflate(AppSDK.getInstance().getActContext(), R.layout.title_layout, null);
        ImageView  backImg = view.findViewById(R.id.backImg);
        ImageView closeImg = view.findViewById(R.id.closeImg);
        // setPadding and setMargins take raw pixels, unlike the dp2px values used elsewhere, so
        // this spacing changes with screen density.
        view.setPadding(0, 25, 0, 0);
        backImg.setOnClickListener(clickListener);
        //设置是否显示返回键
        backImg.setVisibility(View.INVISIBLE);
        if(AppSDK.getInstance().getLoginConfig().isDialogHiddenClose()){
            closeImg.setVisibility(View.GONE);
        }
        else{
            closeImg.setVisibility(View.VISIBLE);
        }
        closeImg.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The negative top margin pulls the bar 5 px upward, with 18 px of inset on each side.
        layoutParams.setMargins(18, -5, 18, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view.setLayoutParams(layoutParams);
        return view;
    }
}
