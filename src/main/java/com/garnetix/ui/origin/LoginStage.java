/*
 * Builds the email-and-password sign-in screen and wires its header, navigation, input and
 * third-party icon controls, choosing the landscape or portrait layout from loginMode. The header
 * button and the back key both route by the text of previousStage's toString(): the tourist-family
 * stages lead back to the tourist login, the choose-login stage leads back to it, and no stage or
 * any other stage closes this one with finishStage(true). A login tap goes from startLogin to
 * attemptLogin, which validates both fields and sends a LoginRequest. On success it stores the
 * session in AppHost, queues an account save and closes with finishStage(false). setLoginMode and
 * setPreviousStage take effect only if called before onCreateView, which reads both.
 */
package com.garnetix.ui.origin;

import core.AppHost;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.manager.TrackManager;
import com.garnetix.network.LoginRequest;

import java.util.List;

import k.InputField;

import util.AccountStore;
import util.ResourceUtil;

/**
 * 登录界面
 */
public class LoginStage extends Stage {

    /**
     * Username field with its clear button and alert view; its text must pass checkEmail before
     * any login request is sent.
     */
    public InputField usernameInput;
    public InputField passwordInput;
    /**
     * Null until onCreateView fetches it from AppHost at its end; the account-save task posted
     * after a successful login reads it.
     */
    public AccountStore accountStore;

    /**
     * Stage shown before this one; onBack and onCreateView pick their route by substring tests on
     * its toString(), and null is handled as its own case that closes this stage.
     */
    public Stage previousStage;

    public ImageView returnButton;
    public ImageView closeButton;
    /**
     * Read once in onCreateView: the value 2 inflates the landscape layout, and any other value,
     * including the default 0, inflates the portrait one.
     */
    public int loginMode;

    /**
     * Static entry used by the login button's listener; it forwards to attemptLogin on the given
     * instance.
     */
    public static void startLogin(LoginStage stage) {
        stage.attemptLogin();
    }

    public static AccountStore getAccountStore(LoginStage stage) {
        return stage.accountStore;
    }

    @Override
    public void onBack() {
        // With no previous stage there is nowhere to return to, so the back key closes this stage.
        if(getCurrentStage()==null){
            finishStage(true);
            return;
        }
        // Each check is a substring match on toString(), so routing depends on the previous
        // stage's text containing that stage name; the tourist-family names are tested before
        // ChooseLoginStage, so they win if both appear.
        if(getCurrentStage().toString().contains("TouristLoginStage")
                || getCurrentStage().toString().contains("LoginTwoStage")
                || getCurrentStage().toString().contains("RestorePasswordStage")
                || getCurrentStage().toString().contains("BindEmailStage")
                || getCurrentStage().toString().contains("BindTwoEmailStage")
                || getCurrentStage().toString().contains("RegisterStage")){
            ((OriginalLoginActivity) getActivity()).backToTouristLogin();
        }else if(getCurrentStage().toString().contains("ChooseLoginStage")){
            ((OriginalLoginActivity) getActivity()).backToChooseLogin();
        }else{
            // Any previous stage outside both name lists is treated like the null case and this
            // stage closes.
            finishStage(true);
        }
    }

    @Override
    public Stage getCurrentStage() {
        return previousStage;
    }

    public void setPreviousStage(Stage previousStage) {
        this.previousStage = previousStage;
    }

    public void setLoginMode(int mode) {
        loginMode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Layouts and view ids are resolved by name at run time through ResourceUtil, so each name
        // must match a resource in the app.
        Context ctx = AppHost.getInstance().getContext();

        // 获取布局资源（需要适配横竖屏，2 为横屏）
        int landLayoutId = ResourceUtil.getResourceId(ctx, "garnetix_fragment_login_landscape");
        int portraitLayoutId = ResourceUtil.getResourceId(ctx, "garnetix_fragment_login");
        final View view;
        // Both layout ids are resolved above, but only loginMode 2 selects the landscape one.
        if (loginMode == 2) {
            view = inflater.inflate(landLayoutId, null);
        } else {
            view = inflater.inflate(portraitLayoutId, null);
        }

        // 获取标题栏按钮ID
        int backBtnId = ResourceUtil.getViewId(ctx,"login_stage_return_btn");
        int closeBtnId = ResourceUtil.getViewId(ctx, "login_stage_close_btn");

        returnButton = view.findViewById(backBtnId);
        closeButton = view.findViewById(closeBtnId);

        // Exactly one of return or close is shown, using the same previousStage tests as onBack,
        // so the on-screen button leads where the back key does.
        if (getCurrentStage() == null) {
            returnButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishStage(true);
                }
            });
        } else if(getCurrentStage().toString().contains("TouristLoginStage")
                || getCurrentStage().toString().contains("LoginTwoStage")
                || getCurrentStage().toString().contains("RestorePasswordStage")
                || getCurrentStage().toString().contains("BindEmailStage")
                || getCurrentStage().toString().contains("BindTwoEmailStage")
                || getCurrentStage().toString().contains("RegisterStage")){
            returnButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back tap is logged as a tracking event before the activity switches
                    // stages.
                    AppHost.getInstance().getTrackManager().trackEvent(new TrackManager.Event("st_proc_sdk_login_back"));
                    ((OriginalLoginActivity) getActivity()).backToTouristLogin();
                }
            });
        }else if(getCurrentStage().toString().contains("ChooseLoginStage")){
            returnButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHost.getInstance().getTrackManager().trackEvent(new TrackManager.Event("st_proc_sdk_login_back"));
                    ((OriginalLoginActivity) getActivity()).backToChooseLogin();
                }
            });
        } else {
            returnButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishStage(true);
                }
            });
        }

        // 登录按钮
        int loginBtnId = ResourceUtil.getViewId(ctx,"login_login_btn");
        view.findViewById(loginBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the static startLogin, which calls attemptLogin on this instance.
                startLogin(LoginStage.this);
            }
        });

        // 注册按钮
        int toRegisterBtnID = ResourceUtil.getViewId(ctx,"login_to_register_btn");
        view.findViewById(toRegisterBtnID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity)getActivity()).showRegister();
            }
        });

        // 绑定邮箱按钮
        int toBindEmailBtnId = ResourceUtil.getViewId(ctx,"login_to_bindemail_btn");
        view.findViewById(toBindEmailBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity)getActivity()).showBindEmail();
            }
        });

        // 重置密码按钮
        int toRestorePasswordBtnId = ResourceUtil.getViewId(ctx,"login_to_restorepassword_btn");
        view.findViewById(toRestorePasswordBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity)getActivity()).showRestorePassword();
            }
        });

        int usernameInputId = ResourceUtil.getViewId(ctx,"login_username_edittext");
        int usernameClearId = ResourceUtil.getViewId(ctx,"login_username_clear");
        int usernameAlertId = ResourceUtil.getViewId(ctx,"login_username_alert");
        // These ids are looked up in whichever layout was inflated above, so the portrait and
        // landscape layouts both supply them.
        usernameInput = new InputField(
                view.findViewById(usernameInputId),
                view.findViewById(usernameClearId),
                view.findViewById(usernameAlertId)
        );

        int passwordInputId = ResourceUtil.getViewId(ctx,"login_password_edittext");
        int passwordVisibleId = ResourceUtil.getViewId(ctx,"login_password_visible");
        int passwordAlertId = ResourceUtil.getViewId(ctx,"login_password_alert");
        // For the password, the second view passed to InputField is the visibility toggle rather
        // than a clear button.
        passwordInput = new InputField(
                view.findViewById(passwordInputId),
                view.findViewById(passwordVisibleId),
                view.findViewById(passwordAlertId)
        );
        // Masks typed characters; the password variation only applies when combined with
        // TYPE_CLASS_TEXT.
        passwordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);

        // 游戏内第三方登录入口
        initThirdPartyLogin(view);

        // LoginTwoStage registers the same page name, so this value is identical for both sign-in
        // screens.
        AppHost.getInstance().setCurrentPage("LoginStage");//设置当前页面

        // Assigned here so the account-save task posted after a successful login has a store to
        // write to.
        accountStore = AppHost.getInstance().getAccountStore();
        return view;
    }

    /**
     * Fills the third-party row with one icon per enabled platform name, sizing each from a
     * dimension resource and spacing them with a second one. When no platform is enabled, the row
     * and its divider are hidden instead. Clicking an icon starts that platform's login directly
     * and only logs the outcome.
     */
    public final void initThirdPartyLogin(View view) {
        // 显示已开启的第三方登录图标
        List<String> names = AppHost.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
        // 如果当前没有开启第三方认证
        Context ctx = AppHost.getInstance().getContext();
        LinearLayout llTpLoginBtn = view.findViewById(ResourceUtil.getViewId(ctx,"login_tplogin_layout"));
        // An empty name list hides both the icon row and its divider, so no empty strip is left on
        // screen.
        if(names.size() == 0) {
            llTpLoginBtn.setVisibility(View.GONE);
            view.findViewById(ResourceUtil.getViewId(ctx,"login_tplogin_divider")).setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams layoutParams;
            // 逐一显示
            for(int i = 0; i < names.size(); i ++) {
                final String name = names.get(i);
                // Looked up here for the icon and the Google-support flag; the click handler
                // repeats the lookup at tap time.
                ThirdPlatform thirdPlatform = AppHost.getInstance().getThirdPlatformManager().getThirdPlatformByName(name);

                ImageView img = new ImageView(view.getContext());
                img.setImageResource(thirdPlatform.getIconResource());
                int iconSizeId = ResourceUtil.getDimensionId(ctx,"garnetix_layout_value_40");
                int iconSize = (int)(view.getContext().getResources().getDimension(iconSizeId));
                layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                // Only icons after the first get a left margin, so spacing falls between icons;
                // for three icons the margins are 0, m and m.
                if(i > 0 ) {
                    int dpId = ResourceUtil.getDimensionId(ctx,"garnetix_layout_value_12");
                    layoutParams.leftMargin = (int)(view.getContext().getResources().getDimension(dpId));
                }
                img.setLayoutParams(layoutParams);
                // A tap logs a start event and calls requestLogin on the platform; the callback
                // only logs success or failure and leaves this stage unchanged.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putString("tpName", name);
                        ThirdPlatform thirdPlatform = AppHost.getInstance().getThirdPlatformManager().getThirdPlatformByName(name);
                        AppHost.getInstance().getTrackManager().trackEvent(new TrackManager.Event("st_proc_sdk_tp_login_start"));
                        thirdPlatform.requestLogin(new ThirdPlatform.LoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                AppHost.getInstance().getTrackManager().trackEvent(new TrackManager.Event("st_proc_sdk_tp_login_sucess"));
                            }

                            @Override
                            public void onLoginFailed() {
                                AppHost.getInstance().getTrackManager().trackEvent(new TrackManager.Event("st_proc_sdk_tp_login_failure"));

                            }
                        });
                    }
                });
                // An icon is added when its platform reports Google support; otherwise it is added
                // only if its name is neither GoogleGame nor GooglePlus, ignoring case. So with
                // support off, a platform named googleplus gets no icon while any other name still
                // does.
                if (thirdPlatform.isSupportGoogle()){
                    llTpLoginBtn.addView(img);
                }else if(!name.equalsIgnoreCase("GoogleGame") && !name.equalsIgnoreCase("GooglePlus")){
                    // 加入热区
                    llTpLoginBtn.addView(img);
                }
            }
        }
    }

    /**
     * Reads both fields, validates the username as an email and then the password, and returns
     * without a request if either fails. On a valid pair it logs a start event and sends a
     * LoginRequest with connect(), whose callbacks finish the flow.
     */
    public final void attemptLogin() {
        final String username = usernameInput.getText().toString();
        final String password = passwordInput.getText().toString();

        // The password is not checked when the username fails, so at most one field is cleared per
        // tap.
        if(!checkEmail(username)){
            usernameInput.clear();
            return;
        }
        if(!checkPassword(password)){
            passwordInput.clear();
            return;
        }

        AppHost.getInstance().getTrackManager().trackEvent(new TrackManager.Event("st_proc_sdk_login_start"));

        // 进行密码登录

        new LoginRequest(username, password) {
            // The session is written to AppHost before the stage closes: the returned fields are
            // saved, the channel is set to the password login, and the username with pwHash become
            // the user credentials.
            @Override
            public void onLoginSuccess(final String userId, final String token, final String username, final String nickname, final String pwHash, String sessToken, String extjson) {

                AppHost.getInstance().getTrackManager().trackEvent(new TrackManager.Event("st_proc_sdk_login_sucess"));

                //存储当前登录者信息
                AppHost.getInstance().saveLoginInfo(userId, token, username, nickname,pwHash,sessToken,extjson);
                //设置定向登录
                AppHost.getInstance().setLoginChannel("GARNETIX_LOGIN");

                //设置用户登录状态
                AppHost.getInstance().setUserCredentials(username,pwHash);
                AppHost.getInstance().setLoginState(false);

                //保存登录账号
                AppHost.getInstance().postLoginTask(new Runnable() {
                    @Override
                    public void run() {

                        // The login time is taken when the posted task runs, not when the response
                        // arrived.
                        long loginTime = System.currentTimeMillis();
                        LoginStage.this.accountStore.saveAccount(
                                userId,
                                token,
                                username,
                                nickname,
                                pwHash,
                                sessToken,
                                loginTime,
                                1
                        );

                    }
                });

                // Closes with false, while the close button and back paths pass true.
                LoginStage.this.finishStage(false);

            }

            @Override
            public void onLoginFailed(int errorCode, final String errorMsg) {
                // Only positive error codes are tracked as failures; zero or negative codes still
                // show the message but log nothing.
                if(errorCode > 0) {
                    AppHost.getInstance().getTrackManager().trackEvent(new TrackManager.Event("st_proc_sdk_login_failure"));
                }
                LoginStage.this.showError(errorMsg);
            }
        }.connect();
    }

}
