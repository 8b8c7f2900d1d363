/*
 * Shows a fixed agreement page in a WebView with a close button. Both close and the back key ask
 * the activity to show the previous stage with showStage(..., false). Links followed inside the
 * page load in the same WebView.
 */
package com.garnetix.ui.origin;

import core.AppHost;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import util.ResourceUtil;

public class PopupwindowStage extends Stage{
	public String title;
	public String url;
	
    @Override
    public void onBack() {
    	((OriginalLoginActivity)getActivity()).showStage(getCurrentStage(), false);
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Context ctx = AppHost.getInstance().getContext();
    	int layoutId = ResourceUtil.getResourceId(ctx, "garnetix_fragment_popupwindow");
    	int webviewId = ResourceUtil.getViewId(ctx, "popupwindow_webView");
    	int closeBtnId = ResourceUtil.getViewId(ctx, "popwindow_close_btn");
    	// 加载布局
        final View view = View.inflate(getActivity(),layoutId, null);
        
        // 加载网页
        WebView webView = view.findViewById(webviewId);
        
        // 关闭按钮设置
        view.findViewById(closeBtnId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close reuses onBack, so both exits return to the previous stage.
				onBack();
			}
		});
        
        title = AppHost.getInstance().getTitle();
        // 设置用户协议
		url = "https://api.sdk-service.example/privacy";

        webView.loadUrl(url);
        webView.setWebViewClient(new PopupWebViewClient());
        return view;
    }
    
    
    public class PopupWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
