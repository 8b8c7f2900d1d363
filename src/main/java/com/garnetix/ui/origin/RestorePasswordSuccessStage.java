/*
 * Confirms that a password restore request was sent. onStart shows the "email" argument in the
 * message view, and both the confirm button and onBack close the login activity through
 * finishStage(false), which skips the login and upgrade events.
 */
package com.garnetix.ui.origin;

import core.AppHost;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import util.ResourceUtil;

public class RestorePasswordSuccessStage extends Stage {

	public TextView messageView;
	public String email;
	
	@Override
	public void onBack() {
		finishStage(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = AppHost.getInstance().getContext();
		int layoutid = ResourceUtil.getLayoutId(context, "garnetix_fragment_restore_password_success");
		int sureBtnId = ResourceUtil.getId(context, "restorepasswordsuccess_sure_btn");
		View view = inflater.inflate(layoutid, null);

		view.findViewById(sureBtnId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls onBack so that the button and the back key share one exit path.
				RestorePasswordSuccessStage.this.onBack();
			}
		});
		int messageresid = ResourceUtil.getId(context, "restorepasswordsuccess_message");
		messageView = view.findViewById(messageresid);

		return view;
	}


	@Override
	public void onStart() {
		super.onStart();
		Bundle arguments = getArguments();
		// Without arguments the message keeps its layout text and email stays null.
		if(arguments != null){
			this.email = arguments.getString("email");
			messageView.setText(email);
		}
	}
}
