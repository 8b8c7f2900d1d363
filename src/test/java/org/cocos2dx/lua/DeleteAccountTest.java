/*
 * Account deletion: request type 18 opens an agreement web page whose JavaScript bridge moves
 * between pages, finishes or cancels. Finishing opens DeletedAccountActivity, whose delete button
 * removes the account on the server and restarts the game. The tests also check which page
 * language each locale gets, which URLs the bridge refuses, and what a failed deletion leaves
 * behind.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garnetix.server.AccountServer;
import com.garnetix.ui.origin.DeletedAccountActivity;
import com.garnetix.ui.web.DeletedAccountAgreementActivity;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import core.AppHost;
import util.ResourceUtil;

/**
 * Deleting the account: the agreement pages, then the deletion on the server and the
 * game's restart; the bridge's rule for where a page may lead, and a refused deletion.
 */
public class DeleteAccountTest extends GameRun {

    /**
     * Filled with a language code and a page number, for example "en" and 2 give
     * delete_account_en_2.html.
     */
    private static final String PAGE = "file:///android_asset/delete_account_%s_%d.html";

    private DeletedAccountAgreementActivity.JavascriptBridge bridge(DeletedAccountAgreementActivity screen) {
        // The bridge is the object the screen's WebView exposes to JavaScript as "JsObject", which
        // the tests call directly as page script would.
        return (DeletedAccountAgreementActivity.JavascriptBridge) shadowOf(screen.webView).getJavascriptInterface("JsObject");
    }

    private String page(DeletedAccountAgreementActivity screen) {
        return shadowOf(screen.webView).getLastLoadedUrl();
    }

    /** The server's account of the logged-in user. */
    private AccountServer.Account currentAccount() {
        // Matched by user ID, since the logged-in user is known here only by that ID.
        String userId = AppHost.getInstance().getUserManager().getCurrentUser().getUserId();
        for (AccountServer.Account account : server.accounts.values()) {
            if (account.userId.equals(userId)) return account;
        }
        return null;
    }

    private void click(DeletedAccountActivity screen, String id) {
        // The view ID is resolved by name, as the SDK screens do, with no R field.
        screen.findViewById(ResourceUtil.getId(screen, id)).performClick();
        settle();
    }

    @Test
    public void agreedDeletionDeletesTheAccountOnTheServerAndRestartsTheGame() throws Exception {
        loginAsNewGuest();
        // Replies from the login are cleared so that only the deletion's replies remain.
        luaReceived().clear();
        String username = currentAccount().username;
        assertNotNull(server.account(username));
        lua("{\"type\":18}");
        DeletedAccountAgreementActivity agreement = next(DeletedAccountAgreementActivity.class);
        assertEquals(String.format(PAGE, "en", 1), page(agreement));
        // ToNext with a bundled page loads it, and page 2 becomes the last loaded URL.
        bridge(agreement).ToNext(String.format(PAGE, "en", 2));
        settle();
        assertEquals(String.format(PAGE, "en", 2), page(agreement));

        int restarts = Cocos2dxHelper.getRestartCount();
        // Finish closes the agreement and opens the confirmation screen.
        bridge(agreement).Finish();
        settle();
        assertTrue(agreement.isFinishing());
        DeletedAccountActivity screen = next(DeletedAccountActivity.class);
        click(screen, "deleted_account_delete_btn");
        // The test waits until the screen finishes, and then the server account is gone and the
        // game has restarted once.
        await(() -> screen.isFinishing());
        assertNull(server.account(username));
        assertEquals(restarts + 1, Cocos2dxHelper.getRestartCount());
    }

    @Test
    public void pagesFollowTheDeviceLanguageAndLeadOnlyToBundledAssets() {
        // Each pair maps a locale to the page language expected, and Spanish falls back to the
        // English pages.
        String[][] languages = {{"fr", "fr"}, {"de", "de"}, {"zh", "zh"}, {"es", "en"}};
        // The default locale is restored in finally so that later screens and tests start in it.
        Locale before = Locale.getDefault();
        try {
            for (String[] language : languages) {
                Locale.setDefault(new Locale(language[0]));
                DeletedAccountAgreementActivity screen = launch(DeletedAccountAgreementActivity.class, new Intent());
                assertEquals(String.format(PAGE, language[1], 1), page(screen));
            }
        } finally {
            Locale.setDefault(before);
        }

        DeletedAccountAgreementActivity screen = launch(DeletedAccountAgreementActivity.class, new Intent());
        // Each of these is refused: another scheme, an asset path climbing out with "..", a file
        // URL with a host, a file outside the assets, a backslash in the path, and null. After
        // each, page 1 stays loaded.
        String[] outside = {"https://127.0.0.1/delete.html", "file:///android_asset/../databases/x.html",
                "file://127.0.0.1/android_asset/delete_account_en_2.html", "file:///sdcard/delete_account_en_2.html",
                "file:///android_asset/sub\\x.html", null};
        for (String url : outside) {
            bridge(screen).ToNext(url);
            settle();
            assertEquals(String.format(PAGE, "en", 1), page(screen));
        }
        int restarts = Cocos2dxHelper.getRestartCount();
        // Cancel closes the screen without starting another activity and without a restart.
        bridge(screen).Cancel();
        settle();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(restarts, Cocos2dxHelper.getRestartCount());
    }

    @Test
    public void refusedDeletionKeepsTheScreenAndTheGame() throws Exception {
        loginAsNewGuest();
        luaReceived().clear();
        String username = currentAccount().username;
        int restarts = Cocos2dxHelper.getRestartCount();
        DeletedAccountActivity screen = launch(DeletedAccountActivity.class, new Intent());
        // Makes the next delete_account call fail with code 1005.
        server.failNext("delete_account", 1005, "Invalid token");
        click(screen, "deleted_account_delete_btn");
        String error = screen.getString(ResourceUtil.getStringId(screen, "garnetix_delete_account_error"));
        // The failure shows the SDK's own error string, looked up by name, and the screen, the
        // account and the restart count are all left unchanged.
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertNotNull(server.account(username));
        assertEquals(restarts, Cocos2dxHelper.getRestartCount());

        // Cancel closes the confirmation screen.
        click(screen, "deleted_account_cancel_btn");
        assertTrue(screen.isFinishing());
    }
}
