package com.garnetix.ui.origin;

import core.AppHost;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garnetix.entity.User;
import com.garnetix.event.DeletedAccountEvent;
import com.garnetix.event.Handle;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.network.ApiRequest;

import org.json.JSONObject;

import util.ResourceUtil;

/**
 * Last step of account deletion, opened once the agreement is accepted. An account made through a
 * third platform is deleted through that platform; any other account directly on the server.
 * The outcome arrives as DeletedAccountEvent (0 deleted, 1 failed).
 */
public class DeletedAccountActivity extends Activity {

    private final EventHandler deletedHandler = new EventHandler() {
        @Handle(DeletedAccountEvent.class)
        private void onDeleted(DeletedAccountEvent event) {
            AppHost.getInstance().dismissLoading();
            if (event.getCode() == 0) {
                finish();
            } else {
                // Failed: the screen stays so the user can try again or cancel.
                AppHost.getInstance().showToast(getString(ResourceUtil.getStringId(DeletedAccountActivity.this, "garnetix_delete_account_error")));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "garnetix_deleted_account"));
        AppHost.getInstance().getEventBus().register(deletedHandler);

        findViewById(ResourceUtil.getId(this, "deleted_account_delete_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAccount();
            }
        });
        findViewById(ResourceUtil.getId(this, "deleted_account_cancel_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void deleteAccount() {
        AppHost.getInstance().showLoading("");
        User user = AppHost.getInstance().getUserManager().getCurrentUser();
        String userType = user == null ? null : user.getUserType();
        // The user type names the platform in lower case, e.g. "googlegame" for "GoogleGame".
        for (String name : AppHost.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames()) {
            if (name.equalsIgnoreCase(userType)) {
                AppHost.getInstance().getThirdPlatformManager().getThirdPlatformByName(name).deleteAccount(this);
                return;
            }
        }
        new ApiRequest("delete_account", new JSONObject()) {
            @Override
            public void onSuccess(JSONObject data) {
                AppHost.getInstance().getEventBus().post(new DeletedAccountEvent(0));
            }

            @Override
            public void onFailure(int code, String msg) {
                AppHost.getInstance().getEventBus().post(new DeletedAccountEvent(1));
            }
        }.connect();
    }

    @Override
    public void onDestroy() {
        AppHost.getInstance().getEventBus().unregister(deletedHandler);
        super.onDestroy();
    }
}
