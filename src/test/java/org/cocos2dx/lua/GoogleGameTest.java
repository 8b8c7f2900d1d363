/*
 * Drives Google Play Games sign-in through the game's real login, bind and deletion screens, then
 * checks Lua's replies, the test server's accounts, toasts, logs and the game's restart count.
 * Each test starts from GameRun's launched game, usually with a guest login done first. A Lua
 * message then opens a screen, fetched with next: type 1 for login, 4 for the switch screen, 102
 * for binding and 18 for deletion. After a click starts the sign-in, signIn answers it by hand.
 * Any server.failNext must be queued before the signIn whose request it should hit.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.garnetix.R;
import com.garnetix.ui.origin.DeletedAccountActivity;
import com.garnetix.ui.origin.LoginTwoStage;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.ui.origin.SwichtRemindingStage;
import com.garnetix.ui.origin.TouristLoginStage;
import com.garnetix.ui.origin.UpgradeRemindingStage;
import com.garnetix.ui.web.DeletedAccountAgreementActivity;
import com.garnetix.utils.GarnetixString;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import core.AppHost;

/**
 * The Google Play Games platform: login from a login stage, binding a guest, the switch reminder,
 * deleting a Google user, then the retry rule and the failure paths.
 */
public class GoogleGameTest extends GameRun {

    /**
     * The Google sign-in screen the game started answers: with that player's account, an account
     * with no Play Games player (""), or refused (null). It gives an ID token only to a sign-in that
     * asks for one. Its answer comes back through the game's onActivityResult.
     */
    private void signIn(String player) {
        // The game must already have started the sign-in for a result, or this read finds nothing
        // and the test fails here; that is why callers settle after the click.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, started.intent.getAction());
        Intent answer = new Intent();
        if (player != null) {
            answer.putExtra("email", player + "@example.com").putExtra("display_name", "Player " + player);
            if (started.intent.getStringExtra("server_client_id") != null) {
                answer.putExtra("id_token", "id-" + player);
            }
            if (!player.isEmpty()) {
                answer.putExtra("player_id", player);
            }
        }
        // The request code is passed back unchanged so the game can match the result to its own
        // request. A null player is sent as RESULT_CANCELED with an empty intent.
        game.onActivityResult(started.requestCode, player != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
    }

    /**
     * A guest logs in, then Lua asks for a login again: the guest login stage with the GoogleGame
     * icon, which is clicked.
     */
    private OriginalLoginActivity clickGoogleOnTouristStage() throws Exception {
        // The guest login comes first so the second type-1 request opens on TouristLoginStage
        // rather than making another guest.
        loginAsNewGuest();
        lua("{\"type\":1}");
        OriginalLoginActivity login = next(OriginalLoginActivity.class);
        assertTrue(login.currentStage instanceof TouristLoginStage);
        ((ViewGroup) login.findViewById(R.id.touristlogin_tplogin_layout)).getChildAt(0).performClick();
        // Lets the click's sign-in start be recorded before the caller's signIn reads it.
        settle();
        return login;
    }

    /**
     * Lua asks to delete the account; the agreement is accepted and the deletion screen opens.
     */
    private DeletedAccountActivity openDeletionScreen() {
        lua("{\"type\":18}");
        DeletedAccountAgreementActivity agreement = next(DeletedAccountAgreementActivity.class);
        ((DeletedAccountAgreementActivity.JavascriptBridge) shadowOf(agreement.webView).getJavascriptInterface("JsObject")).Finish();
        // Runs the work posted by the JavaScript Finish call, so that DeletedAccountActivity has
        // been started before next looks for it.
        settle();
        return next(DeletedAccountActivity.class);
    }

    @Test
    public void googleIconSignsInAndLogsIn() throws Exception {
        OriginalLoginActivity login = clickGoogleOnTouristStage();
        signIn("p1");
        settle();

        // The uid comes from the server account keyed google_p1, and the name from the sign-in's
        // display_name.
        JSONObject reply = lastLuaReply();
        assertEquals(0, reply.getInt("code"));
        assertEquals(server.account("google_p1").userId, reply.getString("uid"));
        assertEquals("Player p1", reply.getString("name"));
        assertEquals("googlegame", AppHost.getInstance().getUserManager().getCurrentUser().getUserType());
        assertTrue(login.isFinishing());
    }

    @Test
    public void bindingAGuestToGoogleRepliesToLua() throws Exception {
        loginAsNewGuest();
        // Type 102 with a guest logged in opens on the upgrade reminder; confirming it starts the
        // Google sign-in.
        lua("{\"type\":102}");
        OriginalLoginActivity login = next(OriginalLoginActivity.class);
        assertTrue(login.currentStage instanceof UpgradeRemindingStage);
        login.findViewById(R.id.upgrade_sure_btn).performClick();
        settle();
        signIn("p2");
        settle();

        // A successful bind replies with only sdkType 102 and code 0, with no uid or token.
        assertEquals("{\"sdkType\":102,\"code\":0}", lastLuaReply().toString());
        // The player id p2 is now stored as tpUid on the first account the server holds.
        assertEquals("p2", server.accounts.values().iterator().next().tpUid);
        assertTrue(login.isFinishing());

        // Back on the reminder, with no stage below it, closes the screen as a cancel.
        lua("{\"type\":102}");
        login = next(OriginalLoginActivity.class);
        login.onBackPressed();
        settle();
        assertTrue(login.isFinishing());
        assertTrue(ShadowLog.getLogsForTag(SDKManager.TAG).stream().anyMatch(l -> l.msg.equals("sdkBindingAccount() onUserCancel!")));
        // These are the first login's reply and the bind's reply; the cancelled second bind adds
        // nothing for Lua and is seen only in the log.
        assertEquals(2, luaReceived().size());
    }

    @Test
    public void switchReminderReturnsOrStartsThePlatformLogin() throws Exception {
        loginAsNewGuest();
        // Read here so the +1 check at the end counts only the restart this switch causes.
        int restarts = Cocos2dxHelper.getRestartCount();
        lua("{\"type\":4}");
        OriginalLoginActivity login = next(OriginalLoginActivity.class);
        // The cast fails the test if type 4 did not open on LoginTwoStage.
        LoginTwoStage loginTwo = (LoginTwoStage) login.currentStage;
        ((ViewGroup) login.findViewById(R.id.login_tplogin_layout)).getChildAt(0).performClick();
        // The Google icon on this stage does not sign in at once; it puts SwichtRemindingStage
        // above the stage as a second fragment, and return removes it again.
        assertTrue(login.getFragmentManager().getFragments().get(1) instanceof SwichtRemindingStage);
        login.findViewById(R.id.swicht_reminding_return).performClick();
        assertEquals(1, login.getFragmentManager().getFragments().size());
        assertEquals(loginTwo, login.currentStage);

        ((ViewGroup) login.findViewById(R.id.login_tplogin_layout)).getChildAt(0).performClick();
        login.findViewById(R.id.swicht_sure_btn).performClick();
        settle();
        signIn("p3");
        settle();
        assertEquals(server.account("google_p3").userId, lastLuaReply().getString("uid"));
        // Switching to the Google account restarts the game exactly once.
        assertEquals(restarts + 1, Cocos2dxHelper.getRestartCount());
    }

    @Test
    public void googleUserIsDeletedThroughGoogle() throws Exception {
        clickGoogleOnTouristStage();
        signIn("p5");
        settle();
        // Counted after the Google login so that only the restart caused by the deletion is
        // measured.
        int restarts = Cocos2dxHelper.getRestartCount();
        // Only the platform's delete can succeed: the server refuses a plain account deletion.
        server.failNext("delete_account", 1005, "Invalid token");
        DeletedAccountActivity screen = openDeletionScreen();
        screen.findViewById(R.id.deleted_account_delete_btn).performClick();
        // Deletion goes through server requests, so await keeps settling until the screen
        // finishes.
        await(screen::isFinishing);
        assertNull(server.account("google_p5"));
        assertEquals(restarts + 1, Cocos2dxHelper.getRestartCount());
    }

    /** A refused sign-in or a player that can't be fetched ends a bind or a deletion as failed. */
    @Test
    public void signInAndPlayerFailuresEndBindAndDeletion() throws Exception {
        loginAsNewGuest();
        lua("{\"type\":102}");
        next(OriginalLoginActivity.class).findViewById(R.id.upgrade_sure_btn).performClick();
        settle();
        // A refused sign-in during binding ends the bind as failed, which shows only in the SDK
        // log.
        signIn(null);
        settle();
        assertTrue(ShadowLog.getLogsForTag(SDKManager.TAG).stream().anyMatch(l -> l.msg.equals("sdkBindingAccount() onUpgradeFailed!")));

        // A Google user whose sign-in has lapsed asks for deletion.
        lua("{\"type\":1}");
        ((ViewGroup) next(OriginalLoginActivity.class).findViewById(R.id.touristlogin_tplogin_layout)).getChildAt(0).performClick();
        settle();
        signIn("p7");
        settle();
        // Signing out makes the deletion ask for a new sign-in, which the signIn calls below
        // answer.
        GoogleSignIn.getClient(game, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        DeletedAccountActivity screen = openDeletionScreen();
        // Read once because both failed attempts must show this same error text.
        String error = screen.getString(R.string.garnetix_delete_account_error);
        screen.findViewById(R.id.deleted_account_delete_btn).performClick();
        signIn(null);
        settle();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Cleared so the next check proves a new toast, not the one left by the refused sign-in.
        ShadowToast.reset();
        screen.findViewById(R.id.deleted_account_delete_btn).performClick();
        // An account with no player id: sign-in succeeds but the player can't be fetched, so
        // deletion fails the same way.
        signIn("");
        settle();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNotNull(server.account("google_p7"));
    }

    @Test
    public void busyServerIsRetriedThreeTimesThenTheLimitShows() throws Exception {
        clickGoogleOnTouristStage();
        // Each request finds the server busy.
        for (int i = 0; i < 4; i++) {
            // Four queued failures cover the first request and three retries.
            server.failNext("tp_login", -28001, "Server busy");
        }
        signIn("p4");
        // Retries are posted one after another, so this polls until the limit toast appears.
        await(() -> ShadowToast.showedToast(GarnetixString.login_retry_limit));
        // Extra settling gives time for any fifth request to run, which the null check below
        // depends on.
        settle();
        settle();

        // Both the server's message and the limit toast were shown, the server's message last.
        assertEquals("Server busy", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast(GarnetixString.login_retry_limit));
        // No fifth request: it would have logged in.
        assertNull(server.account("google_p4"));
        // Only the guest login's reply; the failed Google login sends Lua nothing.
        assertEquals(1, luaReceived().size());
    }

    @Test
    public void failuresDismissLoadingCloseTheScreenAndShowTheMessage() throws Exception {
        // Sign-in refused.
        OriginalLoginActivity login = clickGoogleOnTouristStage();
        // The loading dialog opened by the icon click; every failure path must dismiss it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        signIn(null);
        settle();
        assertFalse(loading.isShowing());
        assertTrue(login.isFinishing());

        // The server fails: its message, no retry.
        lua("{\"type\":1}");
        login = next(OriginalLoginActivity.class);
        ((ViewGroup) login.findViewById(R.id.touristlogin_tplogin_layout)).getChildAt(0).performClick();
        // Code -1, unlike the busy code, is not retried: a retry would find no failure queued and
        // log p5 in, so the null check below would fail.
        server.failNext("tp_login", -1, "Network error");
        signIn("p5");
        settle();
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertNull(server.account("google_p5"));

        // Binding refused by the server: its message, Lua told nothing.
        int replies = luaReceived().size();
        lua("{\"type\":102}");
        next(OriginalLoginActivity.class).findViewById(R.id.upgrade_sure_btn).performClick();
        // Queued after the click but before signIn, because the sign-in's answer is what sends
        // tp_login.
        server.failNext("tp_login", 1002, "Already linked");
        signIn("p6");
        settle();
        assertEquals("Already linked", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag(SDKManager.TAG).stream().anyMatch(l -> l.msg.equals("sdkBindingAccount() onUpgradeFailed!")));
        assertEquals(replies, luaReceived().size());
    }
}
