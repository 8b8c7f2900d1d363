/*
 * Call setup first: it stores the activity that bindItem uses to look up the name view's id, and
 * it installs the click handler. bindItem then stores the item that a click hands to the listener
 * and shows its channel as the label. setChecked only swaps the tick image, so keeping a single
 * row ticked is left to the caller. setHeight changes the row's own layout params.
 */
package com.garnetix.ui.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetix.engine.manager.impl.TppManagerImpl;

import util.ResourceUtil;

/**
 * One payment channel row of ThirdPartyPaymentActivity (layout garnetix_third_party_item): the
 * channel name and a tick that shows whether it is the chosen one. A click selects the row.
 */
public class TppLinearLayout extends LinearLayout {

    public interface OnItemSelectListener {
        void onItemSelected(TppManagerImpl.TppButton item);
    }

    private Activity activity;
    private OnItemSelectListener listener;
    private TppManagerImpl.TppButton item;

    public TppLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Activity activity, OnItemSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read when the click happens, so the listener gets the last bound
                // item, or null if bindItem has not run yet.
                TppLinearLayout.this.listener.onItemSelected(item);
            }
        });
    }

    public void bindItem(TppManagerImpl.TppButton item, String tppProductId) {
        this.item = item;
        TextView name = findViewById(ResourceUtil.getId(activity, "garnetix_tpp_item_name"));
        name.setText(item.channel);
    }

    public TppManagerImpl.TppButton getItem() {
        return item;
    }

    public void setChecked(boolean checked) {
        // Both ids are looked up by name on every call through ResourceUtil.
        ImageView check = findViewById(ResourceUtil.getId(getContext(), "garnetix_tpp_item_check"));
        check.setImageResource(ResourceUtil.getDrawableId(getContext(), checked ? "garnetix_checkbox_on" : "garnetix_checkbox_off"));
    }

    public void setHeight(int height) {
        // Needs layout params to exist already, as they do once the row is inflated into a parent;
        // the new height applies on the next layout pass.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }
}
