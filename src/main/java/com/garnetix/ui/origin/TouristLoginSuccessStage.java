/*
 * Shows the guest-login success screen from its layout. The confirm button closes the stage with
 * false, and Back closes it with true.
 */
package com.garnetix.ui.origin;

import core.AppHost;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import util.ResourceUtil;

public class TouristLoginSuccessStage extends Stage {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context ctx = AppHost.getInstance().getContext();
		
		int layoutId = ResourceUtil.getLayoutId(ctx, "garnetix_fragment_tourist_login_success");
		int sureButton = ResourceUtil.getId(ctx, "tourist_sure_btn");
		View touristLoginSuccessView = inflater.inflate(layoutId, null);

		touristLoginSuccessView.findViewById(sureButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishStage(false);
			}
		});
		return touristLoginSuccessView;
	}
	
	/**
	 * Unlike TouristLoginStage, super.onBack is not run before finishing.
	 */
	@Override
	public void onBack() {
		finishStage(true);
	}
}
