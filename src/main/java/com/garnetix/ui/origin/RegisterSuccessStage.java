/*
 * Shows the account details that were just registered and lets the user log in with them in one
 * tap. onCreateView inflates the layout, wires the login button and caches the message view, the
 * bind text view and the account store. onStart then reads username, password and email from the
 * fragment arguments and fills in the message. The login button sends whatever onStart last stored
 * in those fields. After a successful login the user becomes the current non-guest user, the
 * account is saved through AppHost.execute, and the stage finishes.
 */
package com.garnetix.ui.origin;

import core.AppHost;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetix.network.LoginRequest;
import com.garnetix.utils.GarnetixString;

import util.AccountStore;
import util.ResourceUtil;
import util.Validator;

public class RegisterSuccessStage extends Stage
{
    public TextView messageView;
    public TextView bindTextView;
    public String username,password,email;
    public AccountStore accountStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = AppHost.getInstance().getContext();
        int layoutid = ResourceUtil.getLayoutId(context, "garnetix_fragment_register_success");
        int loginButtonId = ResourceUtil.getId(context, "registersuccess_loginnow_btn");
        View view = inflater.inflate(layoutid, null);
        view.findViewById(loginButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Username and password are read when the button is clicked, not when the view is
                // created, so they hold the values set in onStart.
                new LoginRequest(username,password){
                    @Override
                    public void onLoginSuccess(String userId,String token,String username,String nickname,String pwHash, String sessToken, String extjson) {
                        // Host session state, saved credentials and guest status are updated
                        // before the account record is handed off for storage.
                        AppHost.getInstance().setCurrentUser(userId,token,username,nickname,pwHash,sessToken,extjson);
                        AppHost.getInstance().saveCredentials(username,pwHash);
                        AppHost.getInstance().setGuest(false);
                        AppHost.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The time of this login is stored as the account's first login
                                // time.
                                final long firstLoginTime = System.currentTimeMillis();
                                accountStore.saveAccount(
                                        userId,
                                        token,
                                        username,
                                        nickname,
                                        pwHash,
                                        sessToken,
                                        firstLoginTime,
                                        1
                                );
                            }
                        });
                        // Passing false skips the login and upgrade events in Stage.finishStage,
                        // so only onLoginFinished runs before the activity closes.
                        finishStage(false);
                    }

                    @Override
                    public void onLoginFailed(int code, String reason) {
                        // showError also hides the activity's loading indicator.
                        showError(reason);
                    }
                }.connect();
            }
        });

        int messageresid = ResourceUtil.getId(context, "registersuccess_message");
        int bindTextResid = ResourceUtil.getId(context, "garnetix_register_bind_text");

        messageView = view.findViewById(messageresid);
        bindTextView = view.findViewById(bindTextResid);

        // accountStore is fetched here and is read only inside the login callback, which can run
        // only after this view exists.
        accountStore = AppHost.getInstance().getAccountStore();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle arguments = getArguments();
        // With no arguments the fields stay null and the message keeps the text from the layout.
        if(arguments != null){
            username = arguments.getString("username");
            password = arguments.getString("password");
            email = arguments.getString("email");

            StringBuilder messageBuilder = new StringBuilder();
            // Lines are joined with "\r\n". For example, username "amy", password "pw1" and an
            // empty email give two lines ending in ": amy" and ": pw1", with no email line.
            messageBuilder.append(GarnetixString.username_hint).append(" : ").append(username).append("\r\n");
            messageBuilder.append(GarnetixString.password_hint).append(" : ").append(password).append("\r\n");
            if(Validator.isNotEmpty(email)) {
                messageBuilder.append(GarnetixString.email_hint).append(" : ").append(email).append("\r\n");
            }
            messageView.setText(messageBuilder.toString());
            // The bind hint follows the static AppHost.bindEnabled flag each time the stage
            // starts.
            if (AppHost.bindEnabled) {
                bindTextView.setVisibility(View.VISIBLE);
            } else {
                bindTextView.setVisibility(View.GONE);
            }
        }
        
    }

    @Override
    public void onBack() {
        // Passes true so that finishStage posts the login and upgrade events before closing,
        // unlike the login success path.
        finishStage(true);
    }


}
