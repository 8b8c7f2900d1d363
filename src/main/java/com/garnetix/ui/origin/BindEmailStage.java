/*
 * Builds the bind-email form, checks both fields with Stage's checkEmail and checkPassword, and
 * posts them to the bind_email path. On success it updates the current user's extra data, posts
 * BindEmailEvent with code 0 and the e-mail, then picks the next stage; on failure it shows the
 * server's message and stays. Return and Back both go to previousStage, which
 * OriginalLoginActivity's showBindEmail sets to the stage shown and its bindEmail mode leaves
 * null.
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

import com.garnetix.entity.User;
import com.garnetix.event.BindEmailEvent;
import com.garnetix.network.ApiRequest;

import org.json.JSONObject;

import k.InputField;

import util.ResourceUtil;

/**
 * Binds an e-mail and password to the logged-in account. A guest then sees
 * TouristUpgradeSuccessStage; other accounts close the flow.
 */
public class BindEmailStage extends Stage {

    /**
     * Both fields are created in onCreateView, so bindEmail can only run once the view exists.
     */
    public InputField emailInput;
    public InputField passwordInput;

    /**
     * Where return and back lead. Null closes the flow as a cancel.
     */
    public Stage previousStage;

    public void setPreviousStage(Stage previousStage) {
        this.previousStage = previousStage;
    }

    @Override
    public void onBack() {
        ((OriginalLoginActivity) getActivity()).showStage(previousStage, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = AppHost.getInstance().getContext();
        View view = inflater.inflate(ResourceUtil.getLayoutId(ctx, "garnetix_fragment_bind_email"), null);

        view.findViewById(ResourceUtil.getViewId(ctx, "bindemail_return_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        view.findViewById(ResourceUtil.getViewId(ctx, "bindemail_sure_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindEmail();
            }
        });

        emailInput = new InputField(
                view.findViewById(ResourceUtil.getViewId(ctx, "bindemail_email_edittext")),
                view.findViewById(ResourceUtil.getViewId(ctx, "bindemail_email_clear")),
                view.findViewById(ResourceUtil.getViewId(ctx, "bindemail_email_alert"))
        );
        passwordInput = new InputField(
                view.findViewById(ResourceUtil.getViewId(ctx, "bindemail_password_edittext")),
                view.findViewById(ResourceUtil.getViewId(ctx, "bindemail_password_visible")),
                view.findViewById(ResourceUtil.getViewId(ctx, "bindemail_password_alert"))
        );
        // Masks the typed password.
        passwordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        return view;
    }

    /**
     * Both fields are checked before anything is sent; a rejected field is cleared.
     */
    public final void bindEmail() {
        // Final because the success callback sends it in the event.
        final String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        // The e-mail is checked first, so when both are bad only the e-mail field is cleared.
        if (!checkEmail(email)) {
            emailInput.clear();
            return;
        }
        if (!checkPassword(password)) {
            passwordInput.clear();
            return;
        }

        ApiRequest request = new ApiRequest("bind_email", ApiRequest.json("email", email, "password", password)) {
            @Override
            public void onSuccess(JSONObject data) {
                // The server answers with the account's new extra data (email_binding now true).
                User user = AppHost.getInstance().getUserManager().getCurrentUser();
                // The user is read when the reply arrives and updated before the event is posted
                // and before the type check, so listeners and the check below see the new data.
                user.setExtraData(data.optString("ext"));
                AppHost.getInstance().getEventBus().post(new BindEmailEvent(0, email));
                if ("guest".equals(user.getUserType())) {
                    ((OriginalLoginActivity) getActivity()).showStage(new TouristUpgradeSuccessStage(), false);
                } else {
                    finishStage(false);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // The form stays open for a corrected retry.
                showError(msg);
            }
        };
        // Set before connect, which is where the dialog is shown; it is dismissed before either
        // callback runs.
        request.enableProgressDialog(true);
        request.connect();
    }
}
