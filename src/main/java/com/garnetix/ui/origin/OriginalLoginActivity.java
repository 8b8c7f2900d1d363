package com.garnetix.ui.origin;

import core.AppHost;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.network.LoginRequest;

import java.util.List;

/**
 * Hosts the login stages. The "mode" extra picks the first stage: "fast" (guest login, or a new
 * guest account when none is stored), "switch", "upgrade" or "bindEmail".
 */
public class OriginalLoginActivity extends Activity {

    /**
     * The stage the user is on. Pop-ups (rules, switch reminder) are laid over it without
     * replacing it, so they can return to it through getCurrentStage.
     */
    public Stage currentStage;
    private Stage popupStage;
    private int containerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        setContentView(container);

        String mode = getIntent().getStringExtra("mode");
        if ("switch".equals(mode)) {
            LoginTwoStage stage = new LoginTwoStage();
            stage.setPreviousStage(new TouristLoginStage());
            showStage(stage, false);
        } else if ("upgrade".equals(mode)) {
            // Binds to the first enabled third platform.
            List<String> names = AppHost.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
            Bundle args = new Bundle();
            if (names.size() > 0) {
                args.putString("tpName", names.get(0));
            }
            UpgradeRemindingStage stage = new UpgradeRemindingStage();
            stage.setArguments(args);
            showStage(stage, false);
        } else if ("bindEmail".equals(mode)) {
            showStage(new BindEmailStage(), false);
        } else if (AppHost.getInstance().getAccountStore().getUsernames().length > 0) {
            showStage(new TouristLoginStage(), false);
        } else {
            createGuestAccount();
        }
    }

    /**
     * First run: the server makes a guest account, which is logged in and stored like a guest
     * login from TouristLoginStage.
     */
    private void createGuestAccount() {
        LoginRequest request = new LoginRequest(null, null) {
            @Override
            public void onLoginSuccess(String userId, String token, String username, String nickname, String pwHash, String sessToken, String extjson) {
                AppHost host = AppHost.getInstance();
                host.endLoginRequest();
                host.setUserInfo(userId, token, username, nickname, pwHash, sessToken, extjson);
                host.setLoginType("GUEST_LOGIN");
                host.saveLoginInfo(username, pwHash);
                host.setBound(false);
                host.getAccountStore().saveAccount(userId, token, username, nickname, pwHash, sessToken, System.currentTimeMillis(), 1);
                showStage(new TouristLoginSuccessStage(), false);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                AppHost.getInstance().endLoginRequest();
                AppHost.getInstance().showError(msg);
                cancelFlow();
            }
        };
        request.enableProgressDialog(true);
        request.connect();
    }

    /**
     * Shows the stage in place of the one shown. A null stage closes the flow as a cancel. The
     * flag is what the stages pass; stages are swapped without a back stack either way.
     */
    public void showStage(Stage stage, boolean animate) {
        if (stage == null) {
            cancelFlow();
            return;
        }
        popupStage = null;
        currentStage = stage;
        getFragmentManager().beginTransaction().replace(containerId, stage).commitNowAllowingStateLoss();
    }

    public void switchStage(Stage stage, boolean animate) {
        showStage(stage, animate);
    }

    /**
     * Lays a stage over the current one, which stays current.
     */
    private void showPopup(Stage stage) {
        popupStage = stage;
        getFragmentManager().beginTransaction().add(containerId, stage).commitNowAllowingStateLoss();
    }

    private void cancelFlow() {
        if (currentStage != null) {
            currentStage.finishStage(true);
            return;
        }
        // Nothing shown yet: report the cancel as Stage.finishStage(true) does.
        AppHost.getInstance().getEventBus().post(new UserLoginEvent(1, null));
        AppHost.getInstance().getEventBus().post(new UserUpgradeEvent(1, null));
        AppHost.getInstance().onLoginFinished();
        finish();
    }

    public void backToTouristLogin() {
        showStage(new TouristLoginStage(), false);
    }

    /**
     * There is no choose-login stage; the guest login stands in for it.
     */
    public void backToChooseLogin() {
        backToTouristLogin();
    }

    public void showGarnetixLogin() {
        LoginStage stage = new LoginStage();
        stage.setPreviousStage(currentStage);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            stage.setLoginMode(2);
        }
        showStage(stage, false);
    }

    public void showRegister() {
        RegisterStage stage = new RegisterStage();
        stage.setPreviousStage(currentStage);
        showStage(stage, false);
    }

    public void showRegisterSuccess(Bundle args) {
        RegisterSuccessStage stage = new RegisterSuccessStage();
        stage.setArguments(args);
        showStage(stage, false);
    }

    public void showRestorePassword() {
        RestorePasswordStage stage = new RestorePasswordStage();
        stage.setPreviousStage(currentStage);
        showStage(stage, false);
    }

    public void showRestorePasswordSuccess(Bundle args) {
        RestorePasswordSuccessStage stage = new RestorePasswordSuccessStage();
        stage.setArguments(args);
        showStage(stage, false);
    }

    public void showBindEmail() {
        BindEmailStage stage = new BindEmailStage();
        stage.setPreviousStage(currentStage);
        showStage(stage, false);
    }

    public void showRules() {
        showPopup(new PopupwindowStage());
    }

    public void showThirdPartyLogin(Bundle args) {
        SwichtRemindingStage stage = new SwichtRemindingStage();
        stage.setArguments(args);
        showPopup(stage);
    }

    public void loginWithThirdPlatform(Bundle args) {
        AppHost.getInstance().getThirdPlatformManager().getThirdPlatformByName(args.getString("tpName")).requestLogin(null);
    }

    public void hideLoading() {
        AppHost.getInstance().dismissLoading();
    }

    @Override
    public void onBackPressed() {
        // A pop-up handles Back itself (it returns to the stage below).
        Stage stage = popupStage != null ? popupStage : currentStage;
        if (stage != null) {
            stage.onBack();
        }
    }
}
