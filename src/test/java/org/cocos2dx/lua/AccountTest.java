/*
 * Account switching (request type 4), e-mail binding (107), the binding check (106) and the role
 * report (8), each started by passing a JSON request with that type to lua(). The tests then work
 * the OriginalLoginActivity fields and buttons and check lastLuaReply(), Cocos2dxHelper's restart
 * count and the records in server.accounts. The e-mail accounts made here log in with "secret12",
 * the same text that switchTo and bindEmail type.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.garnetix.R;
import com.garnetix.server.AccountServer;
import com.garnetix.ui.origin.BindEmailStage;
import com.garnetix.ui.origin.LoginStage;
import com.garnetix.ui.origin.LoginTwoStage;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.ui.origin.TouristUpgradeSuccessStage;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Switching accounts, binding an e-mail and checking it, reporting the game's role.
 */
public class AccountTest extends GameRun {

    /**
     * An e-mail account on the server; it logs in with this password.
     */
    private void addEmailAccount(String userId, String email) {
        // pwHash holds the very text the login screen is given, so typing "secret12" matches it.
        AccountServer.Account a = new AccountServer.Account();
        a.userId = userId;
        a.username = a.email = a.nickname = email;
        a.pwHash = "secret12";
        a.token = "token" + userId;
        // "garnetix" is the type AccountStore.getLoginType gives e-mail usernames.
        a.userType = "garnetix";
        a.emailBinding = true;
        // Keyed by e-mail, which is also the username the login screen is given.
        server.accounts.put(email, a);
    }

    private static void type(OriginalLoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * Opens the switch screen, logs in with the given e-mail and "secret12", and returns the
     * screen so callers can check whether it finished.
     */
    private OriginalLoginActivity switchTo(String email) {
        lua("{\"type\":4}");
        OriginalLoginActivity login = next(OriginalLoginActivity.class);
        type(login, R.id.login_username_edittext, email);
        type(login, R.id.login_password_edittext, "secret12");
        login.findViewById(R.id.login_login_btn).performClick();
        settle();
        return login;
    }

    /**
     * Opens the binding screen by request type 107 and submits the e-mail and password.
     */
    private OriginalLoginActivity bindEmail(String email, String password) {
        lua("{\"type\":107}");
        OriginalLoginActivity login = next(OriginalLoginActivity.class);
        type(login, R.id.bindemail_email_edittext, email);
        type(login, R.id.bindemail_password_edittext, password);
        login.findViewById(R.id.bindemail_sure_btn).performClick();
        settle();
        return login;
    }

    /**
     * Matches whole messages logged under SDKManager.TAG.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag(SDKManager.TAG).stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void switchRestartsForTheNewAccountAndReportsIt() throws Exception {
        loginAsNewGuest();
        addEmailAccount("77", "bob@example.com");
        // The count is read before the switch so that the assertions can tell whether the switch
        // restarted the game.
        int restarts = Cocos2dxHelper.getRestartCount();

        lua("{\"type\":4}");
        OriginalLoginActivity login = next(OriginalLoginActivity.class);
        // A switch opens on LoginTwoStage, whose close button is shown.
        assertTrue(login.currentStage instanceof LoginTwoStage);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_stage_close_btn).getVisibility());
        type(login, R.id.login_username_edittext, "bob@example.com");
        type(login, R.id.login_password_edittext, "secret12");
        login.findViewById(R.id.login_login_btn).performClick();
        settle();

        // Logging in as a different account restarts the game exactly once.
        assertEquals(restarts + 1, Cocos2dxHelper.getRestartCount());
        // The switch reply has sdkType 1 with the new account's uid, "token" plus "77", and name.
        assertEquals("{\"sdkType\":1,\"code\":0,\"uid\":\"77\",\"token\":\"token77\",\"name\":\"bob@example.com\"}",
                lastLuaReply().toString());
        assertTrue(login.isFinishing());
        // The check follows the extra data of the account now logged in.
        lua("{\"type\":106}");
        // Code 0 because the new account has emailBinding set.
        assertEquals(0, lastLuaReply().getInt("code"));
    }

    @Test
    public void switchToTheSameAccountKeepsTheGameAndClosingCancels() throws Exception {
        JSONObject guest = loginAsNewGuest();
        // The guest record from loginAsNewGuest is given an e-mail and a password, so the switch
        // below resolves to the same account.
        AccountServer.Account account = server.accounts.values().iterator().next();
        account.email = "guest@example.com";
        account.pwHash = "secret12";
        account.emailBinding = true;
        int restarts = Cocos2dxHelper.getRestartCount();

        switchTo("guest@example.com");
        // The same uid comes back with code 0 and no restart.
        assertEquals(restarts, Cocos2dxHelper.getRestartCount());
        assertEquals(0, lastLuaReply().getInt("code"));
        assertEquals(guest.getString("uid"), lastLuaReply().getString("uid"));

        lua("{\"type\":4}");
        OriginalLoginActivity login = next(OriginalLoginActivity.class);
        login.findViewById(R.id.login_stage_close_btn).performClick();
        settle();
        // Closing the switch screen replies code 2 and doesn't restart the game.
        assertEquals("{\"sdkType\":1,\"code\":2}", lastLuaReply().toString());
        assertEquals(restarts, Cocos2dxHelper.getRestartCount());
        assertTrue(login.isFinishing());
    }

    /** Extra data that isn't JSON or has no binding flag still lets a login and a switch reach Lua. */
    @Test
    public void loginAndSwitchReachLuaWithoutTheBindingFlag() throws Exception {
        // Extra data that is empty (not JSON) and then "{}" (no flag) still let the login and the
        // switch reply with the uid.
        server.extraData = "";
        assertEquals(0, loginAsNewGuest().getInt("code"));
        addEmailAccount("77", "bob@example.com");
        server.extraData = "{}";
        switchTo("bob@example.com");
        assertEquals("77", lastLuaReply().getString("uid"));
        lua("{\"type\":106}");
        // With no binding flag the check reports code 1, unbound.
        assertEquals(1, lastLuaReply().getInt("code"));
    }

    @Test
    public void bindingAnEmailBindsTheAccountAndTheCheckFollows() throws Exception {
        loginAsNewGuest();
        lua("{\"type\":106}");
        // Code 1 before any binding.
        assertEquals("{\"sdkType\":106,\"code\":1}", lastLuaReply().toString());

        OriginalLoginActivity login = bindEmail("me@example.com", "secret12");
        // After the bind, type 107 replies code 0, the server record holds the e-mail with
        // emailBinding set, and the success stage is shown.
        assertEquals("{\"sdkType\":107,\"code\":0}", lastLuaReply().toString());
        AccountServer.Account account = server.accounts.values().iterator().next();
        assertTrue(account.emailBinding);
        assertEquals("me@example.com", account.email);
        assertTrue(login.currentStage instanceof TouristUpgradeSuccessStage);
        lua("{\"type\":106}");
        // The check now reports code 0.
        assertEquals("{\"sdkType\":106,\"code\":0}", lastLuaReply().toString());
    }

    @Test
    public void bindingRefusalsShowTheMessageAndClosingCancels() throws Exception {
        loginAsNewGuest();
        addEmailAccount("77", "bob@example.com");
        // Reply count before the refusals, so the test can show that cancelling adds no reply.
        int replies = luaReceived().size();

        // Taken on the server: its message, the stage stays.
        OriginalLoginActivity login = bindEmail("bob@example.com", "secret12");
        // The server's refusal text is toasted, and the binding stage stays on screen.
        assertEquals("This e-mail is already registered", ShadowToast.getTextOfLatestToast());
        assertTrue(login.currentStage instanceof BindEmailStage);
        // Not an e-mail: the check's message, the field cleared, nothing bound.
        type(login, R.id.bindemail_email_edittext, "not-an-email");
        login.findViewById(R.id.bindemail_sure_btn).performClick();
        settle();
        assertEquals("Please enter a valid e-mail address", ShadowToast.getTextOfLatestToast());
        // A local check failure clears the e-mail field, and the server record still has no
        // e-mail.
        assertEquals("", ((EditText) login.findViewById(R.id.bindemail_email_edittext)).getText().toString());
        assertNull(server.accounts.values().iterator().next().email);

        // Return on the screen Lua opened closes it: the binding is cancelled.
        login.findViewById(R.id.bindemail_return_btn).performClick();
        settle();
        assertTrue(login.isFinishing());
        assertTrue(logged("EmailBind Cancel!!"));
        // Cancelling is only logged, and nothing new goes back to Lua.
        assertEquals(replies, luaReceived().size());
    }

    /**
     * Reached from the login stage rather than by type 107, the binding stage's return button goes
     * back to that same stage object and leaves the activity open.
     */
    @Test
    public void loginStageBindButtonOpensBindingAndReturnComesBack() throws Exception {
        loginAsNewGuest();
        lua("{\"type\":1}");
        OriginalLoginActivity login = next(OriginalLoginActivity.class);
        login.findViewById(R.id.touristlogin_garnetix_login).performClick();
        LoginStage loginStage = (LoginStage) login.currentStage;
        login.findViewById(R.id.login_to_bindemail_btn).performClick();
        assertTrue(login.currentStage instanceof BindEmailStage);
        login.findViewById(R.id.bindemail_return_btn).performClick();
        settle();
        assertEquals(loginStage, login.currentStage);
        assertFalse(login.isFinishing());
    }

    @Test
    public void reportGameUserRecordsTheRoleAndNeedsEveryKey() throws Exception {
        loginAsNewGuest();
        // The first report carries region, name and uid, while the second has no name.
        lua("{\"type\":8,\"region\":\"s1\",\"name\":\"Hero\",\"uid\":\"r9\"}");
        lua("{\"type\":8,\"region\":\"s2\",\"uid\":\"r10\"}");
        settle();
        Map<String, Object> role = new HashMap<>();
        role.put("server_id", "s1");
        role.put("username", "Hero");
        role.put("user_id", "r9");
        // Only the complete report is recorded, its region, name and uid kept as server_id,
        // username and user_id.
        assertEquals(Collections.singletonList(role), server.accounts.values().iterator().next().gameUsers);
    }
}
