/*
 * The SDK's Facebook share (request 100) and invite (101), and the calls that FaceBookCenter takes
 * from Lua. Each Facebook screen the game starts is answered by passing its request code and a
 * result to the game's onActivityResult. FaceBookCenter's results reach the Lua handler registered
 * with FB_LUA as {"content":{...},"event":n}: login is event 0, app events 1, shares 2 and the
 * user message 3.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.zenderia.facebook.common.FaceBookCenter;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The SDK's Facebook share and invite, and the FaceBookCenter Lua API. The Facebook
 * screens (stand-ins) answer through the game's onActivityResult, as the real ones do.
 */
public class FacebookTest extends GameRun {

    /**
     * Handler ID given to initByLua, and the key fbReceived reads replies under.
     */
    private static final int FB_LUA = 23;

    /**
     * Each test starts signed out, with no logged app events and with the handler registered.
     */
    @Before
    public void signedOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        AppEventsLogger.reset();
        FaceBookCenter.initByLua(FB_LUA);
    }

    @After
    public void forgetLua() {
        // Registering 0 drops the handler after each test.
        FaceBookCenter.initByLua(0);
    }

    /** The Facebook screen the game opened last must be the given one; it answers with resultCode. */
    private Intent answer(String action, int resultCode, Intent result) {
        settle();
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // Answering with the request code of the intent that was started lets the SDK match the
        // result to the open dialog.
        game.onActivityResult(started.requestCode, resultCode, result);
        settle();
        return started.intent;
    }

    private List<String> fbReceived() {
        return Cocos2dxLuaJavaBridge.received(FB_LUA);
    }

    private boolean logged(String msg) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void sdkShareSucceedsToLuaWhileCancelAndErrorAreOnlyLogged() {
        lua("{\"type\":100,\"link\":\"https://127.0.0.1/fleet\"}");
        Intent shown = answer(ShareDialog.ACTION_SHARE, Activity.RESULT_OK, new Intent());
        assertEquals("https://127.0.0.1/fleet", shown.getStringExtra("link"));
        // A share success reaches Lua as sdkType 100, code 0.
        assertEquals("[{\"sdkType\":100,\"code\":0}]", luaReceived().toString());

        lua("{\"type\":100,\"link\":\"https://127.0.0.1/fleet\"}");
        answer(ShareDialog.ACTION_SHARE, Activity.RESULT_CANCELED, null);
        lua("{\"type\":100,\"link\":\"https://127.0.0.1/fleet\"}");
        // An "error" extra counts as an error even with RESULT_OK.
        answer(ShareDialog.ACTION_SHARE, Activity.RESULT_OK, new Intent().putExtra("error", "offline"));
        // Cancel and error add no Lua reply and are only logged.
        assertEquals(1, luaReceived().size());
        assertTrue(logged("FacebookCallback onCancel") && logged("FacebookCallback onError"));
    }

    @Test
    public void inviteShowsCaptionAndMessageAndEveryOutcomeReachesTheHandler() {
        lua("{\"type\":101,\"caption\":\"Join my fleet\",\"message\":\"Come play\"}");
        Intent shown = answer(GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_OK, new Intent());
        // The caption becomes the request's title extra, and the message stays the message.
        assertEquals("Join my fleet", shown.getStringExtra("title"));
        assertEquals("Come play", shown.getStringExtra("message"));
        assertTrue(logged("邀请成功"));

        // An empty caption is left out; cancel and failure are told to the handler too.
        lua("{\"type\":101,\"caption\":\"\",\"message\":\"Come play\"}");
        // An empty caption leaves the title extra unset.
        assertNull(answer(GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_CANCELED, null).getStringExtra("title"));
        assertTrue(logged("取消邀请"));
        lua("{\"type\":101,\"caption\":\"x\",\"message\":\"Come play\"}");
        answer(GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_OK, new Intent().putExtra("error", "offline"));
        assertTrue(logged("邀请失败"));
        // Every invite outcome is only logged, and none reaches Lua.
        assertTrue(luaReceived().isEmpty());
    }

    @Test
    public void luaLoginThenUserMessage() {
        FaceBookCenter.loginByLua();
        Intent login = new Intent().putExtra("access_token", "tok-1").putExtra("user_id", "u1")
                .putExtra("name", "Ann").putExtra("link", "https://127.0.0.1/ann");
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, login);
        // A login reply is event 0 with code 0, token, uid and name.
        assertEquals("[{\"content\":{\"code\":0,\"token\":\"tok-1\",\"uid\":\"u1\",\"name\":\"Ann\"},\"event\":0}]",
                fbReceived().toString());

        FaceBookCenter.getUserMessageByLua();
        settle();
        // The user message is event 3 and includes the profile link, with its slashes escaped by
        // org.json.
        assertEquals("{\"content\":{\"code\":0,\"uid\":\"u1\",\"name\":\"Ann\",\"link\":\"https:\\/\\/127.0.0.1\\/ann\"},\"event\":3}",
                fbReceived().get(1));
    }

    @Test
    public void luaLoginCancelAndErrorAndNoUserMessageWhenSignedOut() {
        FaceBookCenter.loginByLua();
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        FaceBookCenter.loginByLua();
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        FaceBookCenter.getUserMessageByLua();
        settle();
        // Cancel gives code 1 and an error gives code 2, both as event 0. Asking for the user
        // message while signed out adds nothing.
        assertEquals("[{\"content\":{\"code\":1},\"event\":0}, {\"content\":{\"code\":2},\"event\":0}]",
                fbReceived().toString());
    }

    @Test
    public void appEventsAreLoggedAndPurchasesGoAsPurchases() {
        FaceBookCenter.appEventCenter("{\"event\":\"tutorial_done\"}");
        FaceBookCenter.appEventCenter("{\"event\":\"level_up\",\"content\":{\"level\":\"7\"}}");
        FaceBookCenter.appEventCenter("{\"event\":\"fb_mobile_purchase\",\"content\":{\"price\":2.5,\"fb_currency\":\"EUR\"}}");
        FaceBookCenter.appEventCenter("{\"content\":{}}");
        settle();
        List<AppEventsLogger.Entry> logged = AppEventsLogger.getLogged();
        // The request with no event name isn't logged, which leaves three entries.
        assertEquals(3, logged.size());
        assertEquals("tutorial_done", logged.get(0).name);
        assertEquals("7", logged.get(1).params.getString("level"));
        assertEquals("fb_mobile_purchase", logged.get(2).name);
        // A purchase is logged with its price as the amount and fb_currency as the currency.
        assertEquals(2.5, logged.get(2).amount.doubleValue(), 0);
        assertEquals("EUR", logged.get(2).currency.getCurrencyCode());
        assertEquals(3, fbReceived().size());
        // Logged events reply as event 1 with code 0.
        assertEquals("{\"content\":{\"code\":0},\"event\":1}", fbReceived().get(2));
    }

    @Test
    public void luaSharesReportTheirStatus() {
        FaceBookCenter.shareLinkContentByLua("{\"url\":\"https://127.0.0.1/fleet\"}");
        assertEquals("https://127.0.0.1/fleet",
                answer(ShareDialog.ACTION_SHARE, Activity.RESULT_OK, new Intent()).getStringExtra("link"));
        FaceBookCenter.shareLinkContentByLua("{\"url\":\"https://127.0.0.1/fleet\"}");
        answer(ShareDialog.ACTION_SHARE, Activity.RESULT_CANCELED, null);
        FaceBookCenter.shareLinkContentByLua("{}");
        FaceBookCenter.shareImageContentByLua("{}");
        settle();
        // Share replies are event 2: code 0 for success, 1 for cancel, 2 for a link share with no
        // url and 3 for an image share with no content.
        assertEquals("[{\"content\":{\"code\":0},\"event\":2}, {\"content\":{\"code\":1},\"event\":2}, "
                + "{\"content\":{\"code\":2},\"event\":2}, {\"content\":{\"code\":3},\"event\":2}]", fbReceived().toString());
    }
}
