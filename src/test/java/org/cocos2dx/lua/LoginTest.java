/*
 * Works the game's own account screens through their real views, from Lua's type-1 request onward,
 * and checks stages, toasts, the local AccountStore, the test server's accounts and Lua's replies.
 * The login field holds the screen opened by openLogin. Every view helper finds its view there by
 * resource name, so openLogin, firstRun or toLoginStage must run before them. firstRun finishes a
 * guest login, so later screens open on TouristLoginStage with that guest stored. It also leaves
 * one reply in Lua's list, which is why later logins wait for a size of 2. click settles after
 * each click; type does not.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnetix.network.RegisterRequest;
import com.garnetix.server.AccountServer;
import com.garnetix.ui.origin.LoginStage;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.ui.origin.PopupwindowStage;
import com.garnetix.ui.origin.RegisterStage;
import com.garnetix.ui.origin.RegisterSuccessStage;
import com.garnetix.ui.origin.RestorePasswordStage;
import com.garnetix.ui.origin.RestorePasswordSuccessStage;
import com.garnetix.ui.origin.Stage;
import com.garnetix.ui.origin.TouristLoginStage;
import com.garnetix.ui.origin.TouristLoginSuccessStage;
import com.garnetix.utils.GarnetixString;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import core.AppHost;
import util.AccountStore;
import util.ResourceUtil;
import util.Validator;

/**
 * Lua asks for a login and the account screens are worked through their real views
 * against the account-server stand-in.
 */
public class LoginTest extends GameRun {

    private static final String EMAIL = "pilot@example.com";
    /**
     * Passes the local password check; the tests use "12345" for a password that fails it and
     * "wrong-pw" for one that passes it but is refused by the server.
     */
    private static final String PASSWORD = "secret12";

    /**
     * Set by openLogin; it stays null until openLogin runs.
     */
    private OriginalLoginActivity login;

    @Test
    public void firstRunMakesStoresAndReportsAGuest() throws Exception {
        openLogin();
        await(() -> login.currentStage instanceof TouristLoginSuccessStage);
        AccountServer.Account guest = server.accounts.values().iterator().next();
        // The store holds exactly one username: that of the guest the server just made.
        assertArrayEquals(new String[]{guest.username}, store().getUsernames());
        click("tourist_sure_btn");
        JSONObject reply = lastLuaReply();
        // Each reply field matches the server's record: uid is userId, token is token and name is
        // nickname.
        assertEquals(1, reply.getInt("sdkType"));
        assertEquals(0, reply.getInt("code"));
        assertEquals(guest.userId, reply.getString("uid"));
        assertEquals(guest.token, reply.getString("token"));
        assertEquals(guest.nickname, reply.getString("name"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void closingTheFirstScreenReportsCancel() {
        openLogin();
        await(() -> login.currentStage instanceof TouristLoginSuccessStage);
        login.onBackPressed();
        settle();
        // Backing out of the success stage sends only a cancel (code 2) for sdkType 1.
        assertEquals("[{\"sdkType\":1,\"code\":2}]", luaReceived().toString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void guestLogsInAgainPickedFromTheDropdown() throws Exception {
        String guest = firstRun();
        // These two entries exist only in the local store, not on the server, which the "Account
        // does not exist" toast below relies on.
        store().saveAccount("8", "t8", "guest8", "guest8", "h8", "s8", 2, 1);
        store().saveAccount("9", "t9", EMAIL, EMAIL, "h9", "s9", 1, 1);
        openLogin();
        assertTrue(login.currentStage instanceof TouristLoginStage);
        // The screen opens on the last guest, with the red guest icon as the user logo.
        assertEquals(guest, text("touris_login_username_edittext"));
        assertEquals(ResourceUtil.getDrawableId(login, "guest_icon_red"),
                shadowOf(view("login_userlogo").getBackground()).getCreatedFromResId());

        // Clearing the field opens the dropdown of the other stored names; the guest now in the
        // field is not among them.
        click("tourist_login_username_clear");
        assertEquals("guest8 " + EMAIL, dropdownNames());
        // The guest row has no delete button and the e-mail row has one.
        assertEquals(View.GONE, dropdownRow(0).findViewById(id("dropdown_delete")).getVisibility());
        assertEquals(View.VISIBLE, dropdownRow(1).findViewById(id("dropdown_delete")).getVisibility());
        dropdownRow(1).findViewById(id("dropdown_delete")).performClick();
        settle();
        // Deleting the e-mail row removes it from the store, leaving the two guests in this order.
        assertArrayEquals(new String[]{guest, "guest8"}, store().getUsernames());
        assertEquals("guest8", dropdownNames());
        dropdownRow(0).performClick();
        assertEquals("guest8", text("touris_login_username_edittext"));

        click("garnetix_fragment_tourist_login");
        awaitToast("Account does not exist");
        click("tourist_login_username_clear");
        // This time row 0 is the first-run guest, as the uid check below confirms.
        dropdownRow(0).performClick();
        click("garnetix_fragment_tourist_login");
        // The list now holds firstRun's reply and this one; the failed guest8 attempt sent Lua
        // nothing.
        await(() -> luaReceived().size() == 2);
        assertEquals(0, lastLuaReply().getInt("code"));
        assertEquals(server.account(guest).userId, lastLuaReply().getString("uid"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void guestBoundToAnEmailIsSentToTheEmailLogin() {
        AccountServer.Account guest = server.account(firstRun());
        // Changing the server's record directly marks the guest as bound to an e-mail.
        guest.email = EMAIL;
        guest.emailBinding = true;
        openLogin();
        click("garnetix_fragment_tourist_login");
        awaitToast("Please log in with your e-mail");
        assertTrue(login.currentStage instanceof TouristLoginStage);
        // The move to LoginStage is delayed; idling 500 ms of main-looper time runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(login.currentStage instanceof LoginStage);
    }

    @Test
    public void emailLoginChecksFieldsThenLogsIn() throws Exception {
        serverAccount(EMAIL, PASSWORD);
        firstRun();
        openLogin();
        click("touristlogin_garnetix_login");
        assertTrue(login.currentStage instanceof LoginStage);

        // "pilot@example" fails the e-mail check: the toast shows Validator's message, the field
        // is cleared and its alert shown.
        type("login_username_edittext", "pilot@example");
        type("login_password_edittext", PASSWORD);
        click("login_login_btn");
        assertEquals(Validator.getEmailError("pilot@example"), ShadowToast.getTextOfLatestToast());
        assertEquals("", text("login_username_edittext"));
        assertEquals(View.VISIBLE, view("login_username_alert").getVisibility());

        type("login_username_edittext", EMAIL);
        type("login_password_edittext", "12345");
        click("login_login_btn");
        assertEquals(Validator.getPasswordError("12345"), ShadowToast.getTextOfLatestToast());
        assertEquals("", text("login_password_edittext"));

        // Passes the local checks but is refused by the server, so Lua still has only firstRun's
        // reply.
        type("login_password_edittext", "wrong-pw");
        click("login_login_btn");
        awaitToast("Wrong password");
        assertEquals(1, luaReceived().size());

        type("login_password_edittext", PASSWORD);
        click("login_login_btn");
        await(() -> luaReceived().size() == 2);
        JSONObject reply = lastLuaReply();
        assertEquals(0, reply.getInt("code"));
        assertEquals(server.account(EMAIL).userId, reply.getString("uid"));
        // A successful e-mail login makes EMAIL the last username and stores its login type as
        // "garnetix".
        assertEquals(EMAIL, store().getLastUsername());
        assertEquals("garnetix", store().getLoginType(EMAIL));
        assertEquals("garnetix", AppHost.getInstance().getUserManager().getCurrentUser().getUserType());
    }

    @Test
    public void registerNeedsTheRulesThenMakesTheAccount() throws Exception {
        toLoginStage();
        click("login_to_register_btn");
        assertTrue(login.currentStage instanceof RegisterStage);
        type("register_username_edittext", "pilot01");
        type("register_password_edittext", PASSWORD);
        type("register_email_edittext", EMAIL);
        click("register_register_btn");
        // Without the rules ticked, no request is sent and the server has no pilot01.
        assertEquals(GarnetixString.please_accept_agreement, ShadowToast.getTextOfLatestToast());
        assertNull(server.account("pilot01"));

        // Clicking the rules layout accepts the agreement.
        click("guest_register_rules_layout");
        click("register_register_btn");
        await(() -> login.currentStage instanceof RegisterSuccessStage);
        // The message lists account, password and e-mail, each line ending in CRLF.
        assertEquals("Account : pilot01\r\nPassword : " + PASSWORD + "\r\nE-mail : " + EMAIL + "\r\n",
                text("registersuccess_message"));
        click("registersuccess_loginnow_btn");
        await(() -> luaReceived().size() == 2);
        JSONObject reply = lastLuaReply();
        assertEquals(0, reply.getInt("code"));
        assertEquals(server.account("pilot01").userId, reply.getString("uid"));
    }

    @Test
    public void registeringATakenEmailShowsTheServersMessage() {
        serverAccount(EMAIL, PASSWORD);
        toLoginStage();
        click("login_to_register_btn");
        // The username is an e-mail already on the server, so the server refuses the registration
        // and the screen stays on RegisterStage.
        type("register_username_edittext", EMAIL);
        type("register_password_edittext", PASSWORD);
        type("register_email_edittext", EMAIL);
        click("guest_register_rules_layout");
        click("register_register_btn");
        awaitToast("This e-mail is already registered");
        assertTrue(login.currentStage instanceof RegisterStage);
    }

    @Test
    public void rulesPageClosesBackToTheRegisterStage() {
        toLoginStage();
        click("login_to_register_btn");
        Stage register = login.currentStage;
        type("register_username_edittext", EMAIL);
        // The rules text opens a popup web view on an https page, while currentStage is left as
        // the register stage.
        click("guest_register_rules_tv");
        View page = view("popupwindow_webView");
        assertTrue(shadowOf((WebView) page).getLastLoadedUrl().startsWith("https://"));
        assertSame(register, login.currentStage);
        // Back closes only the page; the username typed before survives.
        login.onBackPressed();
        settle();
        assertNull(login.findViewById(id("popupwindow_webView")));
        assertEquals(EMAIL, text("register_username_edittext"));

        click("guest_register_rules_tv");
        // The close button also removes the page and leaves no PopupwindowStage fragment.
        click("popwindow_close_btn");
        assertNull(login.findViewById(id("popupwindow_webView")));
        assertTrue(register.isVisible());
        assertTrue(login.getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof PopupwindowStage));
    }

    @Test
    public void restorePasswordForAKnownAccount() {
        serverAccount(EMAIL, PASSWORD);
        toLoginStage();
        click("login_to_restorepassword_btn");
        assertTrue(login.currentStage instanceof RestorePasswordStage);
        // "ab" fails the local username check before any request is made.
        type("restorepassword_username_edittext", "ab");
        click("restorepassword_sure_btn");
        assertEquals(Validator.getUsernameError("ab"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view("restorepassword_username_alert").getVisibility());

        // Well formed but unknown to the server.
        type("restorepassword_username_edittext", "nobody@example.com");
        click("restorepassword_sure_btn");
        awaitToast("Account does not exist");

        type("restorepassword_username_edittext", EMAIL);
        click("restorepassword_sure_btn");
        await(() -> login.currentStage instanceof RestorePasswordSuccessStage);
        // The server records exactly one restore, for EMAIL.
        assertEquals(Arrays.asList(EMAIL), server.restores);
        assertEquals(EMAIL, text("restorepasswordsuccess_message"));
        click("restorepasswordsuccess_sure_btn");
        assertTrue(login.isFinishing());
    }

    /** Return buttons lead back to the stage each screen was opened from. */
    @Test
    public void returnButtonsRouteBack() {
        toLoginStage();
        Stage loginStage = login.currentStage;
        click("login_to_register_btn");
        click("register_return_btn");
        assertSame(loginStage, login.currentStage);
        click("login_to_restorepassword_btn");
        click("restorepassword_return_btn");
        assertSame(loginStage, login.currentStage);
        click("login_stage_return_btn");
        assertTrue(login.currentStage instanceof TouristLoginStage);
        click("tourist_return_btn");
        // Index 1 because index 0 is firstRun's login reply; return on the guest stage reports a
        // cancel.
        assertEquals("{\"sdkType\":1,\"code\":2}", luaReceived().get(1));
    }

    private void openLogin() {
        lua("{\"type\":1}");
        login = next(OriginalLoginActivity.class);
    }

    /** A first login: a guest made, stored and logged in. */
    private String firstRun() {
        openLogin();
        await(() -> login.currentStage instanceof TouristLoginSuccessStage);
        click("tourist_sure_btn");
        return store().getLastUsername();
    }

    /**
     * Logs a guest in, reopens the screen on TouristLoginStage and follows its link to LoginStage.
     */
    private void toLoginStage() {
        firstRun();
        openLogin();
        click("touristlogin_garnetix_login");
    }

    /** An e-mail account made on the server as registering does. */
    private void serverAccount(String email, String password) {
        // Uses the app's own RegisterRequest with the e-mail as both username and e-mail. Success
        // is ignored and failure fails the test.
        new RegisterRequest(email, password, email) {
            @Override
            public void onRegisterSuccess(String username, String password, String uid, String pwHash) {
            }

            @Override
            public void onRegisterFailed(int code, String msg) {
                throw new AssertionError(msg);
            }
        }.connect();
        // Polls until the request has reached the server and the account exists.
        await(() -> server.account(email) != null);
    }

    private void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private PopupWindow dropdown() {
        // The latest popup window the app showed is taken to be the username dropdown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private View dropdownRow(int position) {
        ListView list = (ListView) dropdown().getContentView();
        // A null convertView makes the adapter build a new row on each call, so clicks on a row
        // act through whatever getView attaches.
        return list.getAdapter().getView(position, null, list);
    }

    private String dropdownNames() {
        ListView list = (ListView) dropdown().getContentView();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(i > 0 ? " " : "").append(((TextView) dropdownRow(i).findViewById(id("dropdown_textview"))).getText());
        }
        return names.toString();
    }

    private static AccountStore store() {
        return AppHost.getInstance().getAccountStore();
    }

    private int id(String name) {
        // Looks the id up by name against the current login screen, so it needs openLogin first.
        return ResourceUtil.getId(login, name);
    }

    private View view(String name) {
        return login.findViewById(id(name));
    }

    private void click(String name) {
        view(name).performClick();
        // Lets posted work and server replies land before the caller's next check.
        settle();
    }

    private void type(String name, String text) {
        ((EditText) view(name)).setText(text);
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }
}
