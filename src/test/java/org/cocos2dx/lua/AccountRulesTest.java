/*
 * Unit checks of Validator's patterns and length limits and of AccountStore's ordering by login
 * time, replacement of a username, removal and persistence. They run under Robolectric so that
 * AccountStore can use the application's SharedPreferences.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AccountStore;
import util.Validator;

/**
 * The rules the login screens rest on: what the validator lets through, and how the account
 * store orders, replaces, forgets and keeps accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Length limits are tested at both edges: 5 and 21 fail, 6 and 20 pass.
     */
    @Test
    public void validatorAcceptsEmailsGuestNamesAndSixToTwentyCharPasswords() {
        assertTrue(Validator.isEmail("pilot.one+x@mail.example.com"));
        // Fails because the domain has no dot followed by a top-level part of two or more letters.
        assertFalse(Validator.isEmail("pilot@example"));
        assertFalse(Validator.isEmail("pi lot@example.com"));
        assertFalse(Validator.isEmail(null));
        assertEquals("Please enter your e-mail", Validator.getEmailError(""));
        // A guest name has no @, so it fails the e-mail check while it passes the username check
        // below.
        assertNotNull(Validator.getEmailError("guest1001"));

        assertNull(Validator.getUsernameError("guest1001"));
        assertNull(Validator.getUsernameError("pilot@example.com"));
        // Three characters, one below the four-character minimum of the username pattern.
        assertNotNull(Validator.getUsernameError("abc"));
        assertNotNull(Validator.getUsernameError("pilot one"));
        assertEquals("Please enter your account", Validator.getUsernameError(null));

        assertEquals("Please enter your password", Validator.getPasswordError(""));
        assertNotNull(Validator.getPasswordError("12345"));
        assertNull(Validator.getPasswordError("123456"));
        assertNull(Validator.getPasswordError("12345678901234567890"));
        assertNotNull(Validator.getPasswordError("123456789012345678901"));
    }

    @Test
    public void storeKeepsNewestFirstOneEntryEachAndSurvivesARestart() {
        // The store starts with no saved accounts, so the last username is null.
        AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());
        assertNull(store.getLastUsername());
        // Saved in the login-time order 2, 1, 3. Insertion steps past each entry with a later
        // time: guest1 (1) lands after guest2 (2), and the account with time 3 goes to the front.
        store.saveAccount("2", "t2", "guest2", "guest2", "h2", "s2", 2, 1);
        store.saveAccount("1", "t1", "guest1", "guest1", "h1", "s1", 1, 1);
        store.saveAccount("3", "t3", "pilot@example.com", "pilot", "h3", "s3", 3, 1);
        assertArrayEquals(new String[]{"pilot@example.com", "guest2", "guest1"}, store.getUsernames());

        // A save for an existing username drops the old entry. The new time 4 puts guest1 first,
        // and its new hash replaces the old one.
        store.saveAccount("1", "t1", "guest1", "guest1", "h1b", "s1", 4, 1);
        assertArrayEquals(new String[]{"guest1", "pilot@example.com", "guest2"}, store.getUsernames());
        assertEquals("h1b", store.getPassword("guest1"));
        assertNull(store.getPassword("guest9"));
        // The login type comes only from whether the username matches the e-mail pattern.
        assertEquals("garnetix", store.getLoginType("pilot@example.com"));
        assertEquals("guest", store.getLoginType("guest1"));

        store.removeAccount("pilot@example.com");
        // A new store reads the list that removeAccount wrote through save(), which shows that the
        // removal persisted.
        AccountStore restarted = new AccountStore(RuntimeEnvironment.getApplication());
        assertArrayEquals(new String[]{"guest1", "guest2"}, restarted.getUsernames());
        assertEquals("guest1", restarted.getLastUsername());
    }
}
