/*
 * Robolectric tests of three Lua messages: statistic (type 5), price query (type 9) and purchase
 * (type 2). A purchase is made either through Google Play's billing client or on a third-party
 * channel screen backed by the test server in GameRun's server field. Before each Google Play buy,
 * a test picks its outcome on PlayStoreStandIn. Third-party tests drive ThirdPartyPaymentActivity
 * and TPPWebview by clicking views found by resource name or by position. Checks read the Lua
 * replies, the server's recorded events, purchases and orders, and the captured log.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.PlayStoreStandIn;
import com.garnetix.event.PaymentTPPEvent;
import com.garnetix.ui.origin.ThirdPartyPaymentActivity;
import com.garnetix.ui.views.TppLinearLayout;
import com.garnetix.ui.web.TPPWebview;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import core.AppHost;

import util.ResourceUtil;

/**
 * The tutorial statistic, product prices and paying through Google Play or a
 * third-party channel, then the branches they rest on.
 */
public class PaymentTest extends GameRun {

    /**
     * %s is the product id. One test removes APP_USER_UID with replace() to build an incomplete
     * message.
     */
    private static final String PAY = "{\"type\":2,\"APP_EXT\":\"ext1\",\"PRODUCT_ID\":\"%s\",\"PRICE\":\"4.99\",\"COUNT\":500,"
            + "\"APP_SERVER_ID\":\"s1\",\"APP_USER_NAME\":\"Hero\",\"APP_USER_UID\":\"r7\"}";

    /**
     * Logs build up over a test unless ShadowLog.clear() is called, as it is before the last check
     * of thirdPartyScreenWithoutPricesOrdersThenCloses.
     */
    private boolean logged(String msg) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(msg));
    }

    @Test
    public void tutorialCompletedIsTrackedOtherStatisticsAreNot() {
        lua("{\"type\":5,\"staticType\":3}");
        lua("{\"type\":5}");
        lua("{\"type\":5,\"staticType\":4}");
        // The test waits for the first event and then settles twice, giving the other two messages
        // time to send something; the count of 1 therefore shows they sent nothing.
        await(() -> !server.events.isEmpty());
        settle();
        settle();
        assertEquals(1, server.events.size());
        assertEquals("tutorial_completed", server.events.get(0).get("event"));
    }

    @Test
    public void pricesOfTheAskedProductsReachLua() throws Exception {
        // Prices are in micros, so 990000 is 0.99 USD.
        PlayStoreStandIn.addProduct("gem_1", "$0.99", "USD", 990000);
        PlayStoreStandIn.addProduct("gem_2", "$1.99", "USD", 1990000);
        // gem_2 is sold but not asked for, and unknown is asked for but not sold, so the reply
        // lists gem_1 alone.
        lua("{\"type\":9,\"productList\":[\"gem_1\",\"unknown\"]}");
        await(() -> !luaReceived().isEmpty());
        assertEquals("{\"sdkType\":9,\"code\":0,\"productList\":[{\"productID\":\"gem_1\",\"price\":\"$0.99\","
                + "\"currency\":\"USD\",\"amount\":990000}]}", lastLuaReply().toString());

        // An empty list still gets a code 0 reply, with an empty productList.
        lua("{\"type\":9,\"productList\":[]}");
        await(() -> luaReceived().size() == 2);
        assertEquals("{\"sdkType\":9,\"code\":0,\"productList\":[]}", lastLuaReply().toString());
    }

    /** A message missing a key gets no reply; Google Play's unpaid, cancelled and paid purchases do. */
    @Test
    public void googlePlayAnswersUnpaidCancelledOrPaidWhenTheTestPays() throws Exception {
        loginAsNewGuest();
        luaReceived().clear();
        PlayStoreStandIn.addProduct("gem_1", "$4.99", "USD", 4990000);
        // The first message lacks APP_USER_UID and must get no reply. The second is complete, and
        // since no outcome was set the store answers ERROR, which reaches Lua as code 1.
        lua(String.format(PAY, "gem_1").replace(",\"APP_USER_UID\":\"r7\"", ""));
        lua(String.format(PAY, "gem_1"));
        await(() -> !luaReceived().isEmpty());
        // Two settles after the first reply give any reply to the incomplete message time to
        // arrive, so a list of one shows it got none.
        settle();
        settle();
        assertEquals("[{\"sdkType\":2,\"code\":1}]", luaReceived().toString());

        // An outcome is used up by one purchase, so it is set again before each buy.
        PlayStoreStandIn.cancelNextPurchase();
        lua(String.format(PAY, "gem_1"));
        await(() -> luaReceived().size() == 2);
        assertEquals("{\"sdkType\":2,\"code\":2}", lastLuaReply().toString());

        PlayStoreStandIn.payNextPurchase();
        lua(String.format(PAY, "gem_1"));
        await(() -> logged("onPaymentSuccess!"));
        assertEquals(1, server.purchases.size());
        assertEquals("gem_1", server.purchases.get(0).get("product_id"));
        // When the success log appears, Lua's reply count is still 2, while the server holds one
        // purchase for gem_1.
        assertEquals(2, luaReceived().size());

        // Additional data without the currency: answered as an error, nothing bought.
        server.additional = new HashMap<>();
        lua(String.format(PAY, "gem_1"));
        await(() -> luaReceived().size() == 3);
        assertEquals("{\"sdkType\":2,\"code\":1}", lastLuaReply().toString());
        // Still one purchase, so this buy recorded nothing.
        assertEquals(1, server.purchases.size());
    }

    @Test
    public void thirdPartyChannelOpensTheOrdersPayPage() throws Exception {
        loginAsNewGuest();
        luaReceived().clear();
        // The assertions below show that "$" is put before both prices, 3.99 is the discounted
        // amount and 4.99 the full one, and the last two arguments become the two rows in that
        // order.
        server.addTppProduct("gem_5", "tpp_gem_5", "$", "4.99", "3.99", "googleplay", "paypal");
        lua(String.format(PAY, "gem_5"));
        final ThirdPartyPaymentActivity pay = next(ThirdPartyPaymentActivity.class);
        LinearLayout rows = pay.findViewById(ResourceUtil.getId(pay, "garnetix_tpp_buttonList_linear"));
        assertEquals(2, rows.getChildCount());
        TppLinearLayout paypal = (TppLinearLayout) rows.getChildAt(1);
        assertEquals("paypal", ((TextView) paypal.findViewById(ResourceUtil.getId(pay, "garnetix_tpp_item_name"))).getText().toString());
        assertEquals("$3.99", pay.discountAmountView.getText().toString());
        assertEquals("$4.99", pay.amountView.getText().toString());
        // On row 0 (googleplay) the discounted view shows the full $4.99 and the full-amount view
        // is hidden.
        rows.getChildAt(0).performClick();
        assertEquals("$4.99", pay.discountAmountView.getText().toString());
        assertEquals(View.GONE, pay.amountView.getVisibility());
        paypal.performClick();
        assertEquals("paypal", pay.selectedButton.channel);

        ViewGroup page = (ViewGroup) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        // The pay button is found by position: it is the last child of the content view's root
        // layout.
        View payButton = page.getChildAt(page.getChildCount() - 1);
        // The next create_order fails with 2001; the screen shows it in a toast ending "-->2001",
        // and no order is stored.
        server.failNext("create_order", 2001, "Unknown channel");
        payButton.performClick();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("-->2001"));
        assertTrue(server.orders.isEmpty());

        payButton.performClick();
        // peek leaves the intent queued, so next() below can still open the web page.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(1, server.orders.size());
        Map<String, Object> order = server.orders.get(0);
        assertEquals("paypal", order.get("channel"));
        assertEquals("gem_5", order.get("product_id"));
        assertEquals("USD", order.get("currency"));
        // This intent is reused below as the request when the web screen's result is handed back.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        TPPWebview web = next(TPPWebview.class);
        // The web page loads the server's /pay/ path followed by the order id that the server gave
        // the order.
        assertEquals(server.url() + "/pay/" + order.get("order_id"), shadowOf(web.webView).getLastLoadedUrl());

        web.onBackPressed();
        // The web screen's result code and data are delivered to the payment screen explicitly
        // through receiveResult; after that the payment screen finishes and logs onTPPFinish.
        shadowOf(pay).receiveResult(intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        settle();
        assertTrue(pay.isFinishing());
        assertTrue(logged("onTPPFinish"));
    }

    /**
     * A channel whose product has no prices on the server: "--" is shown and the order still made.
     * Closed, the screen hears no more payment events.
     */
    @Test
    public void thirdPartyScreenWithoutPricesOrdersThenCloses() throws Exception {
        loginAsNewGuest();
        // With no symbol or prices, the discounted view shows "--".
        server.addTppProduct("gem_6", "tpp_gem_6", null, null, null, "paypal");
        lua(String.format(PAY, "gem_6"));
        ThirdPartyPaymentActivity pay = next(ThirdPartyPaymentActivity.class);
        LinearLayout rows = pay.findViewById(ResourceUtil.getId(pay, "garnetix_tpp_buttonList_linear"));
        rows.getChildAt(0).performClick();
        assertEquals("--", pay.discountAmountView.getText().toString());
        ViewGroup page = (ViewGroup) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        page.getChildAt(page.getChildCount() - 1).performClick();
        await(() -> server.orders.size() == 1);
        assertEquals("gem_6", server.orders.get(0).get("product_id"));

        ((ViewGroup) page.getChildAt(0)).getChildAt(1).performClick();
        destroy(pay);
        // Logs are cleared so that only a reaction to the event posted next could produce
        // onTPPFinish.
        ShadowLog.clear();
        AppHost.getInstance().getEventBus().post(new PaymentTPPEvent(2));
        assertFalse(logged("onTPPFinish"));
    }
}
