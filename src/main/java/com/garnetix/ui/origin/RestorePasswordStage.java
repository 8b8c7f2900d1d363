/*
 * Collects a username and asks the server to restore its password. The confirm button checks the
 * name with checkUsername, which shows an error toast on failure; the button then marks the field
 * and stops. Otherwise it sends a PasswordRestoreRequest, and on success it asks the activity to
 * show the success stage with the name passed as the "email" argument. Both the return button and
 * onBack switch back to previousStage, which the caller sets through setPreviousStage.
 */
package com.garnetix.ui.origin;

import core.AppHost;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnetix.network.PasswordRestoreRequest;

import form.UsernameField;

import util.ResourceUtil;

public class RestorePasswordStage extends Stage
{
	public UsernameField usernameForm;
	public Stage previousStage;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = AppHost.getInstance().getContext();
		int layoutid = ResourceUtil.getLayoutId(context, "garnetix_fragment_restore_password");
		int sureBtnId = ResourceUtil.getId(context, "restorepassword_sure_btn");
		int returnBtnId = ResourceUtil.getId(context, "restorepassword_return_btn");
		View view = inflater.inflate(layoutid, null);

		view.findViewById(sureBtnId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// usernameForm is built further down in onCreateView, before any click can reach
				// this handler.
				String username = usernameForm.getText().toString();
				if(!RestorePasswordStage.this.checkUsername(username)){
					usernameForm.showAlert();
					return;
				}
				new PasswordRestoreRequest(username) {
					@Override
					public void onSuccess() {

						Bundle args = new Bundle();
						// The entered name is stored under the key "email", which
						// RestorePasswordSuccessStage reads and shows as its message.
						args.putString("email", username);
						((OriginalLoginActivity)RestorePasswordStage.this.getActivity()).showRestorePasswordSuccess(args);
					}

					@Override
					public void onFailure(int code, String msg) {
						// showError shows a toast and hides the activity's loading indicator.
						showError(msg);
					}
				}.connect();
			}
		});

		view.findViewById(returnBtnId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OriginalLoginActivity)getActivity()).switchStage(previousStage, false);
			}
		});

		int usernameResid = ResourceUtil.getId(context, "restorepassword_username_edittext");
		int usernameClearResid = ResourceUtil.getId(context, "restorepassword_username_clear");
		int usernameAlertResid = ResourceUtil.getId(context, "restorepassword_username_alert");
		// Wraps the edit text, its clear button and its alert view, whose ids are looked up by
		// name at runtime.
		usernameForm = new UsernameField(
				view.findViewById(usernameResid),
				view.findViewById(usernameClearResid),
				view.findViewById(usernameAlertResid)
		);

		return view;
	}
	

	
	public void setPreviousStage(Stage previousStage) {
		this.previousStage = previousStage;
	}



	@Override
	public void onBack() {
		((OriginalLoginActivity)getActivity()).switchStage(previousStage, false);
	}

}
