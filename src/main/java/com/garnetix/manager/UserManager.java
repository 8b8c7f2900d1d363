package com.garnetix.manager;

import android.app.Activity;
import android.content.Intent;

import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.handler.BindEmailHandler;
import com.garnetix.event.handler.DeletedAccountHandler;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserUpgradeHandler;
import com.garnetix.network.ApiRequest;
import com.garnetix.ui.origin.OriginalLoginActivity;

import org.json.JSONObject;

import core.AppHost;
import util.Logger;

/**
 * Opens the login screen for each account flow and reports its outcome to the caller's handler.
 */
public class UserManager {

    private User currentUser;
    /**
     * The handler of the login screen now open; a new request replaces a handler that was never
     * told, so one screen reports to one caller.
     */
    private EventHandler pendingHandler;

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User user) {
        currentUser = user;
    }

    public void requestFast(Activity activity, UserLoginHandler handler) {
        openLogin(activity, "fast", handler);
    }

    /**
     * A login of another account logs the old one out first. The flag is kept for the caller's
     * signature; the switch screen is the same either way.
     */
    public void requestSwitchUser(Activity activity, final SwitchUserHandler handler, boolean autoLogin) {
        final User oldUser = currentUser;
        openLogin(activity, "switch", new EventHandler() {
            @Handle(UserLoginEvent.class)
            private void onLogin(UserLoginEvent event) {
                AppHost.getInstance().getEventBus().unregister(this);
                if (event.getCode() == 0) {
                    if (oldUser != null && !oldUser.getUserId().equals(event.getUser().getUserId())) {
                        handler.onOldUserLogout(oldUser);
                    }
                    handler.onNewUserLogin(event.getUser());
                } else if (event.getCode() == 1) {
                    handler.onUserCancel();
                } else {
                    handler.onLoginFailed();
                }
            }
        });
    }

    public void requestUpgrade(Activity activity, UserUpgradeHandler handler) {
        openLogin(activity, "upgrade", handler);
    }

    public void bindEmail(Activity activity, BindEmailHandler handler) {
        openLogin(activity, "bindEmail", handler);
    }

    /**
     * Registers a handler that stays for every later agreement and deletion.
     */
    public void deleteAccountAgree(Activity activity, DeletedAccountHandler handler) {
        AppHost.getInstance().getEventBus().register(handler);
    }

    /**
     * Sends the game's role to the server for the logged-in account.
     */
    public void bindGameUserInfo(GameUserInfo info) {
        new ApiRequest("game_user", ApiRequest.json("server_id", info.serverId, "username", info.username, "user_id", info.userId)) {
            @Override
            public void onSuccess(JSONObject data) {
                Logger.debug("game user bound");
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.error("game user not bound: " + code + " " + msg);
            }
        }.connect();
    }

    private void openLogin(Activity activity, String mode, EventHandler handler) {
        if (pendingHandler != null) {
            AppHost.getInstance().getEventBus().unregister(pendingHandler);
        }
        pendingHandler = handler;
        AppHost.getInstance().getEventBus().register(handler);
        activity.startActivity(new Intent(activity, OriginalLoginActivity.class).putExtra("mode", mode));
    }

    /**
     * The game's role on its server.
     */
    public static class GameUserInfo {
        private String serverId;
        private String username;
        private String userId;

        public GameUserInfo setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public GameUserInfo setUsername(String username) {
            this.username = username;
            return this;
        }

        public GameUserInfo setUserId(String userId) {
            this.userId = userId;
            return this;
        }
    }
}
