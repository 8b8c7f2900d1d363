/*
 * Base fragment for the screens of the login flow, with shared helpers for exiting, showing errors
 * and validating input. Each check method asks Validator for an error message; if there is one, it
 * shows it as a toast and returns false, so callers only need to stop on false. hideLoading and
 * getCurrentStage cast the host activity to OriginalLoginActivity, so subclasses are expected to
 * run inside that activity.
 */
package com.garnetix.ui.origin;

import core.AppHost;

import androidx.fragment.app.Fragment;

import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserUpgradeEvent;

import util.Validator;

public abstract class Stage extends Fragment {

    /**
     * When true, posts UserLoginEvent and UserUpgradeEvent before onLoginFinished. In either case
     * the activity is finished if the fragment is still attached.
     */
    public void finishStage(boolean firstEntrance) {
        if (firstEntrance) {
            AppHost.getInstance().getEventBus().post(new UserLoginEvent(1, null));
            AppHost.getInstance().getEventBus().post(new UserUpgradeEvent(1, null));
        }

        AppHost.getInstance().onLoginFinished();
        // getActivity returns null once the fragment is detached, and then the finish step is
        // skipped.
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Does nothing by default; subclasses override it to decide where back leads.
     */
    public void onBack(){}

    /**
     * Shows the message as a toast and also clears the loading indicator, so a failed request
     * leaves no spinner behind.
     */
    public void showError(String error) {
        AppHost.getInstance().showToast(error);
        hideLoading();
    }

    public void hideLoading() {
        if(getActivity() != null)
            ((OriginalLoginActivity)getActivity()).hideLoading();
    }


    public boolean checkAccount(String account) {
        // Any value that passes Validator.isEmail is accepted without applying the username rules.
        if (Validator.isEmail(account)) {
            return true;
        } else {
            String error = Validator.getUsernameError(account);
            if (error != null) {
                showError(error);
                return false;
            } else {
                return true;
            }
        }
    }

    public boolean checkUsername(String username) {
        String error = Validator.getUsernameError(username);
        if (error != null) {
            showError(error);
            return false;
        } else {
            return true;
        }
    }

    public boolean checkEmail(String email){
        String error = Validator.getEmailError(email);
        if(error != null){
            showError(error);
            return false;
        }else{
            return true;
        }
    }

    public boolean checkPassword(String password) {
        String error = Validator.getPasswordError(password);
        if (error != null) {
            showError(error);
            return false;
        } else {
            return true;
        }
    }

    public Stage getCurrentStage(){
        // Reads the activity's currentStage field directly, so the fragment must be attached to an
        // OriginalLoginActivity.
        return ((OriginalLoginActivity)getActivity()).currentStage;
    }
}
