/*
 * Full-screen activity where the user picks a payment channel for the product in the platform's
 * pending payment request. onCreate picks a portrait or landscape layout, reads the request from
 * TppManagerImpl, builds one selectable row per channel in loadButtons, and registers
 * paymentHandler on the event bus until onDestroy. Confirming either hands off to Google Pay or
 * creates a server order and opens its URL in TPPWebview. The web view's result, or closing the
 * screen, posts PaymentTPPEvent(2) and finishes; a PaymentEvent success also closes the activity,
 * while the other handler callbacks only log.
 */
package com.garnetix.ui.origin;

import core.AppHost;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.manager.impl.TppManagerImpl;
import com.garnetix.event.PaymentEvent;
import com.garnetix.event.PaymentTPPEvent;
import com.garnetix.event.handler.PaymentHandler;
import com.garnetix.manager.PaymentManager;
import com.garnetix.network.PaymentOrderRequest;
import com.garnetix.ui.views.TppLinearLayout;
import com.garnetix.ui.web.TPPWebview;

import java.util.ArrayList;

import util.Logger;
import util.ResourceUtil;

public class ThirdPartyPaymentActivity extends Activity {
    /**
     * Display rotation, read once in onCreate; any value other than ROTATION_0 selects the
     * landscape layout.
     */
    public int rotation ;
    /**
     * Row height in dp, 52 in landscape or 80 in portrait, converted to pixels by dpToPx.
     */
    public int buttonHeight ;
    public PaymentManager.PaymentRequest paymentRequest;
    public TppManagerImpl tppManager;
    public TppManagerImpl.TppProduct productInfo;
    public ArrayList<TppManagerImpl.TppButton> buttonItems;
    public LinearLayout buttonListLayout;
    /**
     * While this is null, confirming goes to Google Pay.
     */
    public TppManagerImpl.TppButton selectedButton;
    /**
     * The request's product id as it was when the activity opened; it is put back on the request
     * before Google Pay.
     */
    public String productId;
    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates the
     * activity; the order-failure work is posted through it.
     */
    public Handler handler = new Handler();
    public TextView discountAmountView;
    public TextView amountView;
    public PaymentHandler paymentHandler = new PaymentHandler() {
        @Override
        public void onPaymentSuccess(PaymentEvent paymentEvent) {
            finish();
            Logger.debug(" test pay  TPPActivity ==>  onPaymentSuccess");
        }

        @Override
        public void onTPPFinish() {
            Logger.debug(" test pay  TPPActivity ==>  onTPPFinish");
        }

        @Override
        public void onServerError() {
            Logger.debug(" test pay  TPPActivity ==>  onServerError");
        }

        @Override
        public void onPaymentFailed() {
            Logger.debug(" test pay  TPPActivity ==>  onPaymentFailed");
        }

        @Override
        public void onUserCancel() {
            Logger.debug(" test pay  TPPActivity ==>  onUserCancel");
        }

        @Override
        public void onUserTokenUnavailable() {
            Logger.debug(" test pay  TPPActivity ==>  onUserTokenUnavailable");

        }

    };

    public void closeActivityOnclick(View view) {
        finishPayment();
    }

    public void confirmOnclick(View view) {
        // Both a missing selection and a non-third-party row take the Google Pay route.
        if (selectedButton == null || !selectedButton.isThirdParty) {
            payWithGooglePay();
        } else {
            // Uses the TPP product's own id when product info was loaded, otherwise the original
            // id.
            paymentRequest.setProductId(productInfo != null ? productInfo.productId : productId);
            new PaymentOrderRequest("sdkpay", paymentRequest, selectedButton.channel) {
                @Override
                public void onOrderCreated(String url) {
                    Intent intent = new Intent(ThirdPartyPaymentActivity.this, TPPWebview.class);
                    intent.putExtra("url", url);
                    // Request code 2 is matched in onActivityResult so that the payment is
                    // finished when the web view returns.
                    startActivityForResult(intent, 2);
                }

                @Override
                public void onCreateOrderFailed(final int code,String reason) {
                    // The event and the toast are posted through handler so they run on the thread
                    // that created the activity.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppHost.getInstance().getEventBus().post(new PaymentTPPEvent(2));

                            Activity context = ThirdPartyPaymentActivity.this;
                            // For example, code 500 gives the localized client error text followed
                            // by " -->500".
                            String message = context.getString(ResourceUtil.getStringId(context, "garnetix_client_error")) + " -->" + code;
                            Toast.makeText(ThirdPartyPaymentActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }.connect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the platform first; only request code 2 ends the activity
        // here.
        GarnetixPlatform.getInstance(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            finishPayment();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager windowManager = this.getWindowManager();
        rotation = windowManager.getDefaultDisplay().getRotation();
        // ROTATION_90, ROTATION_180 and ROTATION_270 all use the landscape layout with shorter
        // rows.
        if(rotation != Surface.ROTATION_0) {
            this.setContentView(ResourceUtil.getLayoutId(this, "garnetix_third_party_payment_land"));
            buttonHeight = 52;
        } else {
            this.setContentView(ResourceUtil.getLayoutId(this, "garnetix_third_party_payment"));
            buttonHeight = 80;
        }

        tppManager = (TppManagerImpl) GarnetixPlatform.getInstance(this).getPaymentManager();
        paymentRequest = tppManager.getPaymentRequest();
        productId =  paymentRequest.getProductId();
        this.loadButtons();
        // Registers this activity as the host's current activity and adds it to the application's
        // activity list.
        AppHost.getInstance().getActivityHolder().setActivity(this);
        GarnetixApplication.GetApplication().addActivity(this);
        AppHost.getInstance().getEventBus().register(paymentHandler);
    }

    @Override
    public void onDestroy() {
        AppHost.getInstance().getEventBus().unregister(paymentHandler);
        super.onDestroy();
    }

    public void finishPayment() {
        // Posts the same PaymentTPPEvent(2) that is sent when order creation fails, then finishes.
        AppHost.getInstance().getEventBus().post(new PaymentTPPEvent(2));
        finish();
    }

    public final void loadButtons() {
        // Both lookups first map the request's product id through getTppProductID.
        buttonItems = tppManager.GetButtonList(tppManager.getTppProductID(productId));
        productInfo = tppManager.GetProductInfo(tppManager.getTppProductID(productId));
        buttonListLayout = this.findViewById(ResourceUtil.getId(this, "garnetix_tpp_buttonList_linear"));
        // Clears any existing rows so that reloading does not add duplicates.
        buttonListLayout.removeAllViews();
        discountAmountView = this.findViewById(ResourceUtil.getId(this, "garnetix_tpp_discount_amount_textView"));
        amountView = this.findViewById(ResourceUtil.getId(this, "garnetix_tpp_amount_textView"));
        // The original price is drawn struck through, with anti-aliasing.
        amountView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        if(buttonItems != null && buttonItems.size() != 0) {
            for(int i = 0; i < buttonItems.size(); ++i) {
                TppLinearLayout buttonItemLinearLayout = (TppLinearLayout)this.getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "garnetix_third_party_item"), null);
                buttonListLayout.addView(buttonItemLinearLayout);
                this.addButton(buttonItemLinearLayout, i);
            }
            // A single channel is checked automatically; with more channels, addButton preselects
            // index 1 instead.
            if(buttonItems.size() == 1) {
                ((TppLinearLayout)buttonListLayout.getChildAt(0)).setChecked(true);
            }
        }

    }

    public final void addButton(final TppLinearLayout layout, final int i) {
        layout.setup(this, new TppLinearLayout.OnItemSelectListener() {
            @Override
            public void onItemSelected(TppManagerImpl.TppButton item) {
                if(buttonItems != null && buttonItems.size() != 0) {
                    for(int childIndex = 0; childIndex < buttonListLayout.getChildCount(); ++childIndex) {
                        TppLinearLayout childLay = (TppLinearLayout)buttonListLayout.getChildAt(childIndex);
                        // Only the row whose item is the same object as the chosen item stays
                        // checked.
                        childLay.setChecked(childLay.getItem() == item);
                        selectedButton = item;
                        updatePrice(item);
                    }
                }

            }
        });
        layout.bindItem(buttonItems.get(i), tppManager.getTppProductID(paymentRequest.getProductId()));
        // The second row (index 1) starts checked, becomes selectedButton and sets the displayed
        // price.
        layout.setChecked( i == 1);
        if(i == 1) {
            selectedButton = buttonItems.get(i);
            updatePrice(selectedButton);
        }

        ViewGroup.LayoutParams lp = buttonListLayout.getLayoutParams();
        // The container height is recalculated from the full list size as each row is added. For
        // example, 3 portrait rows at density 2.0 give 160 px each, 480 px in total.
        lp.height = dpToPx(buttonHeight) * buttonItems.size();
        layout.setHeight(dpToPx(buttonHeight));
        buttonListLayout.setLayoutParams(lp);
    }

    public int dpToPx(float dp) {
        float density = this.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 52 dp at density
        // 1.75 is 91.0, plus 0.5 is 91.5, which truncates to 91.
        return (int)(dp * density + 0.5F);
    }

    public void updatePrice(TppManagerImpl.TppButton buttonItem) {
        if(productInfo != null) {
            // A non-third-party channel shows the full price as the main amount; a third-party
            // channel shows the discount price.
            if(!buttonItem.isThirdParty) {
                discountAmountView.setText(productInfo.currency + productInfo.price);
            } else {
                discountAmountView.setText(productInfo.currency + productInfo.discountPrice);
            }

            amountView.setText(productInfo.currency + productInfo.price);
        } else {
            // Without product info, the main amount shows a placeholder and the original price
            // text is left unchanged.
            discountAmountView.setText("--");
        }

        // The struck-through original price is visible only for third-party channels.
        amountView.setVisibility(buttonItem.isThirdParty?View.VISIBLE:View.GONE);
    }

    public void payWithGooglePay() {
        // Puts back the request's original product id, which the third-party branch may have
        // replaced.
        paymentRequest.setProductId(productId);
        tppManager.requestGooglePay(this);
    }

}
