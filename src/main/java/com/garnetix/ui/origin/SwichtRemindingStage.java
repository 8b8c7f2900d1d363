/*
 * Asks the user to confirm a switch to a third-party login. The confirm button reads the "tpName"
 * argument; if it is present, it looks that platform up in the host's third-party manager and
 * calls requestLogin(null) on it. With no name it only logs an error. The return link and onBack
 * both ask the activity to switch to the stage it currently holds as current.
 */
package com.garnetix.ui.origin;

import core.AppHost;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import util.Logger;
import util.ResourceUtil;

public class SwichtRemindingStage extends Stage {

    @Override
    public void onBack() {
        ((OriginalLoginActivity)this.getActivity()).switchStage(this.getCurrentStage(), false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = AppHost.getInstance().getContext();
        int layoutId = ResourceUtil.getLayoutId(context, "garnetix_fragment_swicht_reminding");
        int sureButtonId = ResourceUtil.getId(context, "swicht_sure_btn");
        int returnTextId = ResourceUtil.getId(context, "swicht_reminding_return");
        View view = inflater.inflate(layoutId, null);
        view.findViewById(sureButtonId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String tpName = null;
                Bundle arguments = SwichtRemindingStage.this.getArguments();
                // Arguments are read at click time, so the bundle attached at that moment is used.
                if(arguments != null) {
                    tpName = arguments.getString("tpName");
                }
                if(tpName != null) {
                    AppHost.getInstance().getThirdPlatformManager().getThirdPlatformByName(tpName).requestLogin(null);
                } else {
                    Logger.error("SwichtRemindingStage ======>>>>  tpName = null");
                }

            }
        });
        view.findViewById(returnTextId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Routes through onBack so that the link and the back key behave the same.
                SwichtRemindingStage.this.onBack();
            }
        });
        return view;
    }
}
