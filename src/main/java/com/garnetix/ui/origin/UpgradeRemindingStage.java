/*
 * Shows a reminder to upgrade a guest account. The confirm button asks the third platform named
 * under "tpName" in the stage's arguments to start binding, and the return button goes back. Back
 * shows the parent stage given to setParentStage through the activity instead of closing this
 * stage.
 */
package com.garnetix.ui.origin;

import core.AppHost;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnetix.engine.thirdplatform.ThirdPlatform;

import util.Logger;
import util.ResourceUtil;

public class UpgradeRemindingStage extends Stage{
	private Stage parentStage;
	
	public void setParentStage(Stage parentStage) {
		this.parentStage = parentStage;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context ctx = AppHost.getInstance().getContext();
		int mainLayoutId = ResourceUtil.getLayoutId(ctx, "garnetix_fragment_upgrade_reminding");
		int sureButton = ResourceUtil.getId(ctx, "upgrade_sure_btn");
		View upgradeRemindingView = inflater.inflate(mainLayoutId, null);

		upgradeRemindingView.findViewById(sureButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no arguments or no "tpName" entry, only a log line is written and no bind
				// is requested.
				Bundle bundle = getArguments();
				String thirdPlatformName = null;
				if (bundle != null) {
					thirdPlatformName = bundle.getString("tpName");
				}
				
				if (thirdPlatformName != null) {
					ThirdPlatform thirdPlatform = AppHost.getInstance().getThirdPlatformManager().getThirdPlatformByName(thirdPlatformName);
					thirdPlatform.requestBind();
				} else {
					Logger.log("UpgradeRemindingStage ======>>>>  tpName = null");
				}
			}
		});
		int backButton = ResourceUtil.getId(ctx, "upgrade_reminding_return");
		upgradeRemindingView.findViewById(backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		
		return upgradeRemindingView;
	}
	
	/**
	 * Asks the activity to show the stored parent stage with false; the activity must be an
	 * OriginalLoginActivity for the cast to work.
	 */
	@Override
	public void onBack() {
		((OriginalLoginActivity) getActivity()).showStage(getCurrentStage(), false);
	}
	
	/**
	 * Overridden to report the stored parent stage, so onBack returns to it.
	 */
	@Override
	public Stage getCurrentStage() {
		return parentStage;
	}

}
