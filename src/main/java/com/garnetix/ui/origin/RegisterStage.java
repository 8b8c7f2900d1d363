/*
 * Builds the registration screen: username, password and email fields, an agreement checkbox with
 * a link to the rules, and a register button. The checkbox listener keeps rulesAccepted in step
 * with the box, and the register button refuses to go on until it is true. It then validates
 * username, password and email in that order and sends a RegisterRequest. On success it saves
 * credentials in AppHost, sets the login channel and passes username, password and email to the
 * activity's register-success screen. On failure it shows the server message.
 */
package com.garnetix.ui.origin;

import core.AppHost;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.manager.TrackManager;
import com.garnetix.network.RegisterRequest;
import com.garnetix.utils.GarnetixString;

import k.RulesCheckbox;
import k.InputField;

import util.ResourceUtil;

/**
 * 注册界面
 */
public class RegisterStage extends Stage {

    public InputField usernameInput;
    public InputField passwordInput;
    public InputField emailInput;

    /**
     * Starts false and also seeds the checkbox's initial state; only the checkbox listener changes
     * it afterward.
     */
    public boolean rulesAccepted = false;
    public RulesCheckbox rulesCheckbox;
    public TextView rulesText;

    public Boolean hiddenByDefault = true;
    /**
     * Read once in onCreateView; while true, the password field starts masked.
     */
    public Boolean passwordHidden = true;

    /**
     * Stage to return to on back, read through getCurrentStage.
     */
    public Stage previousStage;

    public static InputField getUsernameInput(RegisterStage stage) {
        return stage.usernameInput;
    }

    public static InputField getPasswordInput(RegisterStage stage) {
        return stage.passwordInput;
    }

    public static InputField getEmailInput(RegisterStage stage) {
        return stage.emailInput;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        Context ctx = AppHost.getInstance().getContext();
        int layoutId = ResourceUtil.getResourceId(ctx, "garnetix_fragment_register");
        int registerBtnId = ResourceUtil.getViewId(ctx, "register_register_btn");
        View view = inflater.inflate(layoutId, null);

        view.findViewById(registerBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without acceptance, a message is shown and hideLoading is called; no field is
                // validated and no request is sent.
                if(!rulesAccepted){
                    AppHost.getInstance().showMessage(GarnetixString.please_accept_agreement);
                    hideLoading();

                }else {
                    final String username = usernameInput.getText().toString();
                    final String password = passwordInput.getText().toString();
                    final String email = emailInput.getText().toString();

                    // Checks run username, password, email; the first failing field is cleared and
                    // the rest are skipped, so a bad password with a bad email clears only the
                    // password.
                    if(!checkUsername(username)){
                        usernameInput.clear();
                        return;
                    }
                    if(!checkPassword(password)){
                        passwordInput.clear();
                        return;
                    }
                    if(!checkEmail(email)){
                        emailInput.clear();
                        return;
                    }

                    AppHost.getInstance().getTrackManager().trackEvent(new TrackManager.Event("st_proc_sdk_regist_start"));
                    // The typed email is captured from this scope because the success callback
                    // receives no email.
                    new RegisterRequest(username, password, email) {
                        @Override
                        public void onRegisterSuccess(String username, String password, String uid, String pwHash) {

                            AppHost.getInstance().getTrackManager().trackEvent(new TrackManager.Event("st_proc_sdk_regist_sucess"));

                            AppHost.getInstance().showToast(GarnetixString.network_loading_login);

                            AppHost.getInstance().saveUserCredentials(username,password,username);

                            // The success screen gets the username and password returned by the
                            // callback plus the typed email.
                            Bundle bundle = new Bundle();
                            bundle.putString("username",username);
                            bundle.putString("password",password);
                            bundle.putString("email",email);

                            AppHost.getInstance().setLoginChannel("GARNETIX_LOGIN");

                            ((OriginalLoginActivity)getActivity()).showRegisterSuccess(bundle);
                        }

                        @Override
                        public void onRegisterFailed(int errorCode, final String errorMsg) {

                            // Every failure shows its message, but only positive codes are logged
                            // as a failed registration.
                            if(errorCode > 0) {
                                AppHost.getInstance().getTrackManager().trackEvent(new TrackManager.Event("st_proc_sdk_regist_failure"));
                            }
                            RegisterStage.this.showError(errorMsg);
                        }
                    }.connect();

                }

            }
        });

        int backBtnId = ResourceUtil.getViewId(ctx, "register_return_btn");
        view.findViewById(backBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        int usernameInputId = ResourceUtil.getViewId(ctx, "register_username_edittext");
        int usernameClearId = ResourceUtil.getViewId(ctx, "register_username_clear");
        int usernameAlertId = ResourceUtil.getViewId(ctx, "register_username_alert");
        usernameInput = new InputField(
                view.findViewById(usernameInputId),
                view.findViewById(usernameClearId),
                view.findViewById(usernameAlertId)
        );

        int passwordInputId = ResourceUtil.getViewId(ctx, "register_password_edittext");
        // The visibility toggle is looked up under the login screen's id name rather than a
        // register_ one.
        int passwordVisibleId = ResourceUtil.getViewId(ctx, "login_password_visible");
        int passwordAlertId = ResourceUtil.getViewId(ctx, "register_password_alert");
        passwordInput = new InputField(
                view.findViewById(passwordInputId),
                view.findViewById(passwordVisibleId),
                view.findViewById(passwordAlertId)
        );

        int emailInputId = ResourceUtil.getViewId(ctx, "register_email_edittext");
        int emailClearId = ResourceUtil.getViewId(ctx, "register_email_clear");
        int emailAlertId = ResourceUtil.getViewId(ctx, "register_email_alert");
        emailInput = new InputField(
                view.findViewById(emailInputId),
                view.findViewById(emailClearId),
                view.findViewById(emailAlertId)
        );

        if (passwordHidden) {
            passwordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // 初始化用户许可协议
        int rulesTvId = ResourceUtil.getViewId(ctx, "guest_register_rules_tv");
        int rulesCheckboxLayoutId = ResourceUtil.getViewId(ctx, "guest_register_rules_layout");
        int rulesCheckboxButtonId = ResourceUtil.getViewId(ctx, "guest_register_rules_checkbox");

        rulesText = view.findViewById(rulesTvId);
        rulesText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        rulesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity)getActivity()).showRules();
            }
        });

        // The checkbox starts from rulesAccepted, which is false on a new stage.
        rulesCheckbox = new RulesCheckbox(
                view.findViewById(rulesCheckboxLayoutId),
                view.findViewById(rulesCheckboxButtonId),
                rulesAccepted
        );
        rulesCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the checked state into rulesAccepted, which the register button reads on
                // each tap.
                if (isChecked) {
                    rulesAccepted = true;
                } else {
                    rulesAccepted = false;
                }
            }
        });

        return view;
    }

    @Override
    public Stage getCurrentStage() {
        return previousStage;
    }

    @Override
    public void onBack() {
        ((OriginalLoginActivity)getActivity()).showStage(getCurrentStage(), false);
        // The activity is asked first to show the previous stage; when there is none, this stage
        // also finishes itself.
        if (getCurrentStage() == null) {
            finishStage(true);
        }
    }

    public void setPreviousStage(Stage previousStage) {
        this.previousStage = previousStage;
    }

}
