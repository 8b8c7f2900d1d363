package util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts logged in on this device, kept in SharedPreferences so they survive restarts.
 * Each entry holds the login callback's values; the newest login comes first.
 */
public class AccountStore {

    private static final String PREFS = "garnetix_accounts";
    private static final String KEY = "accounts";

    private final SharedPreferences prefs;
    private final List<JSONObject> accounts = new ArrayList<>();

    public AccountStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray stored = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                accounts.add(stored.getJSONObject(i));
            }
        } catch (JSONException e) {
            Logger.error("AccountStore: unreadable accounts " + e);
        }
    }

    /**
     * Stores the account (replacing an entry of the same username) and writes the list out.
     */
    public synchronized void saveAccount(String userId, String token, String username, String nickname,
                                         String pwHash, String sessToken, long loginTime, int count) {
        JSONObject account = new JSONObject();
        try {
            account.put("user_id", userId);
            account.put("token", token);
            account.put("username", username);
            account.put("nickname", nickname);
            account.put("pw_hash", pwHash);
            account.put("sess_token", sessToken);
            account.put("login_time", loginTime);
            account.put("count", count);
        } catch (JSONException e) {
            return;
        }
        accounts.remove(find(username));
        // Most recent first, whatever order the saves arrive in.
        int i = 0;
        while (i < accounts.size() && accounts.get(i).optLong("login_time") > loginTime) {
            i++;
        }
        accounts.add(i, account);
        save();
    }

    public synchronized String[] getUsernames() {
        String[] names = new String[accounts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts.get(i).optString("username");
        }
        return names;
    }

    /**
     * Null when no account is stored.
     */
    public synchronized String getLastUsername() {
        return accounts.isEmpty() ? null : accounts.get(0).optString("username");
    }

    /**
     * "garnetix" for e-mail accounts, "guest" for the rest.
     */
    public String getLoginType(String username) {
        return Validator.isEmail(username) ? "garnetix" : "guest";
    }

    /**
     * The stored password hash, which the server takes in place of the password. Null when the
     * account is unknown.
     */
    public synchronized String getPassword(String username) {
        JSONObject account = find(username);
        return account == null ? null : account.optString("pw_hash", null);
    }

    public synchronized void removeAccount(String username) {
        accounts.remove(find(username));
        save();
    }

    public synchronized void save() {
        prefs.edit().putString(KEY, new JSONArray(accounts).toString()).apply();
    }

    private JSONObject find(String username) {
        for (JSONObject account : accounts) {
            if (account.optString("username").equals(username)) {
                return account;
            }
        }
        return null;
    }
}
