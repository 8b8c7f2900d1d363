/*
 * A portrait-only variant of the sign-in screen that shares the layout, field ids and password
 * login flow of LoginStage. Its header shows a return button only when previousStage's toString()
 * contains ChooseLoginStage, leading back to the choose-login screen; otherwise the close button
 * finishes the stage. The back key always finishes the stage. Third-party icons hand the platform
 * name to the activity's third-party login screen instead of starting the login here. onCreateView
 * calls toString() on the previous stage, so setPreviousStage has to run before the view is built.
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
public class LoginTwoStage extends Stage {

    /**
     * Username field with its clear button and alert view; its text must pass checkEmail before a
     * request is sent.
     */
    public InputField usernameInput;
    public InputField passwordInput;
    /**
     * Assigned at the end of onCreateView and used by the account-save task after a successful
     * login.
     */
    public AccountStore accountStore;

    /**
     * Stage shown before this one; only its toString() text is used, to decide which header button
     * appears.
     */
    public Stage previousStage;

    public ImageView returnButton;
    public ImageView closeButton;

    public static void startLogin(LoginTwoStage stage) {
        stage.attemptLogin();
    }

    public static AccountStore getAccountStore(LoginTwoStage stage) {
        return stage.accountStore;
    }

    @Override
    public void onBack() {
        // Back always finishes the stage whatever came before; only the header return button leads
        // to the choose-login screen.
        finishStage(true);
    }

    @Override
    public Stage getCurrentStage() {
        return previousStage;
    }

    public void setPreviousStage(Stage previousStage) {
        this.previousStage = previousStage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = AppHost.getInstance().getContext();
        // 获取布局资源（不需要适配横竖屏）
        int portraitLayoutId = ResourceUtil.getResourceId(ctx, "garnetix_fragment_login");
        // The portrait layout is used for every orientation; this stage has no layout mode.
        final View view = inflater.inflate(portraitLayoutId, null);

        // 获取标题栏按钮ID
        int backBtnId = ResourceUtil.getViewId(ctx, "login_stage_return_btn");
        int closeBtnId = ResourceUtil.getViewId(ctx, "login_stage_close_btn");

        returnButton = view.findViewById(backBtnId);
        closeButton = view.findViewById(closeBtnId);

        // A substring test on toString(); any previous stage whose text lacks that name gets the
        // close button.
        if (getCurrentStage().toString().contains("ChooseLoginStage")) {
            returnButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        int loginBtnId = ResourceUtil.getViewId(ctx, "login_login_btn");
        view.findViewById(loginBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the static startLogin, which calls attemptLogin on this instance.
                startLogin(LoginTwoStage.this);
            }
        });

        // 注册按钮
        int toRegisterBtnID = ResourceUtil.getViewId(ctx, "login_to_register_btn");
        view.findViewById(toRegisterBtnID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).showRegister();
            }
        });

        // 绑定邮箱按钮
        int toBindEmailBtnId = ResourceUtil.getViewId(ctx, "login_to_bindemail_btn");
        view.findViewById(toBindEmailBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).showBindEmail();
            }
        });

        // 重置密码按钮
        int toRestorePasswordBtnId = ResourceUtil.getViewId(ctx, "login_to_restorepassword_btn");
        view.findViewById(toRestorePasswordBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).showRestorePassword();
            }
        });

        int usernameInputId = ResourceUtil.getViewId(ctx, "login_username_edittext");
        int usernameClearId = ResourceUtil.getViewId(ctx, "login_username_clear");
        int usernameAlertId = ResourceUtil.getViewId(ctx, "login_username_alert");
        usernameInput = new InputField(
                view.findViewById(usernameInputId),
                view.findViewById(usernameClearId),
                view.findViewById(usernameAlertId)
        );

        int passwordInputId = ResourceUtil.getViewId(ctx, "login_password_edittext");
        int passwordVisibleId = ResourceUtil.getViewId(ctx, "login_password_visible");
        int passwordAlertId = ResourceUtil.getViewId(ctx, "login_password_alert");
        // The second view here is the password visibility toggle rather than a clear button.
        passwordInput = new InputField(
                view.findViewById(passwordInputId),
                view.findViewById(passwordVisibleId),
                view.findViewById(passwordAlertId)
        );
        // Masks typed characters; the password variation only applies together with
        // TYPE_CLASS_TEXT.
        passwordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);

        // 游戏内第三方登录入口
        initThirdPartyLogin(view);

        // Registers the same page name as LoginStage, so the current-page value is identical for
        // both screens.
        AppHost.getInstance().setCurrentPage("LoginStage");//设置当前页面

        accountStore = AppHost.getInstance().getAccountStore();
        return view;
    }

    /**
     * Decides Google support once, from the platform registered as GoogleGame, then adds one icon
     * per enabled name with the same sizing and spacing as LoginStage. With support on, every icon
     * is added; with it off, the GoogleGame and GooglePlus names are skipped in any letter case.
     */
    public final void initThirdPartyLogin(View view) {
        ThirdPlatform googlePlatform = AppHost.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
        boolean isGoogle = false;
        // When no GoogleGame platform is registered, isGoogle stays false and Google-named icons
        // are filtered out below.
        if (googlePlatform != null) {
            isGoogle = googlePlatform.isSupportGoogle();
        }
        // 显示已开启的第三方登录图标
        List<String> names = AppHost.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
        // 如果当前没有开启第三方认证
        Context ctx = AppHost.getInstance().getContext();
        LinearLayout llTpLoginBtn = view.findViewById(ResourceUtil.getViewId(ctx, "login_tplogin_layout"));
        if (names.size() == 0) {
            llTpLoginBtn.setVisibility(View.GONE);
            view.findViewById(ResourceUtil.getViewId(ctx, "login_tplogin_divider")).setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams layoutParams;
            // 逐一显示
            for (int i = 0; i < names.size(); i++) {
                final String name = names.get(i);
                ThirdPlatform thirdPlatform = AppHost.getInstance().getThirdPlatformManager().getThirdPlatformByName(name);

                ImageView img = new ImageView(view.getContext());
                img.setImageResource(thirdPlatform.getIconResource());
                int iconSizeId = ResourceUtil.getDimensionId(ctx, "garnetix_layout_value_40");
                int iconSize = (int) (view.getContext().getResources().getDimension(iconSizeId));
                layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                if (i > 0) {
                    int dpId = ResourceUtil.getDimensionId(ctx, "garnetix_layout_value_12");
                    layoutParams.leftMargin = (int) (view.getContext().getResources().getDimension(dpId));
                }
                img.setLayoutParams(layoutParams);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name travels to the activity in a Bundle under tpName, and the
                        // activity shows its third-party login screen.
                        Bundle args = new Bundle();
                        args.putString("tpName", name);
                        ((OriginalLoginActivity) getActivity()).showThirdPartyLogin(args);
                    }
                });
                // With enabled names GoogleGame and one other and isGoogle false, only the other
                // name gets an icon; with isGoogle true both do.
                if (!isGoogle) {
                    if (!name.equalsIgnoreCase("GoogleGame") && !name.equalsIgnoreCase("GooglePlus")) {
                        // 加入热区
                        llTpLoginBtn.addView(img);
                    }
                }else{
                    // 加入热区
                    llTpLoginBtn.addView(img);
                }
            }
        }
    }

    /**
     * Same checks as LoginStage.attemptLogin: email check on the username, then the password
     * check, each clearing only its own field and stopping the request.
     */
    public final void attemptLogin() {
        final String username = usernameInput.getText().toString();
        final String password = passwordInput.getText().toString();

        if (!checkEmail(username)) {
            usernameInput.clear();
            return;
        }
        if (!checkPassword(password)) {
            passwordInput.clear();
            return;
        }

        AppHost.getInstance().getTrackManager().trackEvent(new TrackManager.Event("st_proc_sdk_login_start"));
        // 进行密码登录
        new LoginRequest(username, password) {
            @Override
            public void onLoginSuccess(final String userId, final String token, final String username, final String nickname, final String pwHash, String sessToken, String extjson) {

                // On success it stores the session in AppHost, queues the account save and
                // finishes with false, matching LoginStage.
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

                        long loginTime = System.currentTimeMillis();
                        LoginTwoStage.this.accountStore.saveAccount(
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

                LoginTwoStage.this.finishStage(false);

            }

            @Override
            public void onLoginFailed(int errorCode, final String errorMsg) {
                // Here the error is shown before the failure event is logged; logging still
                // happens only for positive codes.
                LoginTwoStage.this.showError(errorMsg);
                if(errorCode > 0) {
                    AppHost.getInstance().getTrackManager().trackEvent(new TrackManager.Event("st_proc_sdk_login_failure"));
                }
            }
        }.connect();
    }

}
