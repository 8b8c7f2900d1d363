/*
 * Loads the SDK's JSON settings from an asset once per process and keeps the server address and
 * the list of third-platform entries. getInstance reads and parses the file on its first call,
 * turning any I/O or JSON error into a RuntimeException, which GarnetixPlatform.init turns into
 * error code 1.
 */
package com.garnetix.engine;

import android.content.Context;

import com.garnetix.engine.thirdplatform.ThirdPlatformConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The SDK's settings shipped in assets/garnetix_config.json: the account server's address and the
 * enabled third platforms with their parameters. The Java system property "garnetix.server"
 * points the server elsewhere (a run on this machine).
 */
public class GarnetixRunConfig {

    private static GarnetixRunConfig instance;

    private final String serverUrl;
    private final List<ThirdPlatformConfig> thirdPlatformList = new ArrayList<>();

    private GarnetixRunConfig(JSONObject root) throws JSONException {
        // "server" is required; a missing key throws JSONException and the whole load fails.
        serverUrl = root.getString("server");
        // "third_platforms" is optional: without it the platform list stays empty.
        JSONArray platforms = root.optJSONArray("third_platforms");
        for (int i = 0; platforms != null && i < platforms.length(); i++) {
            JSONObject platform = platforms.getJSONObject(i);
            Map<String, String> params = new HashMap<>();
            // Each entry needs a "name"; its "params" object is optional and flattened into a
            // string map, e.g. {"support_google":"true"}.
            JSONObject paramObj = platform.optJSONObject("params");
            if (paramObj != null) {
                for (Iterator<String> keys = paramObj.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, paramObj.getString(key));
                }
            }
            thirdPlatformList.add(new ThirdPlatformConfig(platform.getString("name"), params));
        }
    }

    public static synchronized GarnetixRunConfig getInstance(Context context) {
        if (instance == null) {
            // The instance is only set after a full parse, so a failed load leaves it null and the
            // next call tries again.
            try (InputStream in = context.getAssets().open("garnetix_config.json")) {
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                instance = new GarnetixRunConfig(new JSONObject(new String(buffer, "UTF-8")));
            } catch (IOException | JSONException e) {
                throw new RuntimeException("Cannot read garnetix_config.json", e);
            }
        }
        return instance;
    }

    public String getServerUrl() {
        // The system property, when set, wins over the file's value on every call.
        return System.getProperty("garnetix.server", serverUrl);
    }

    public List<ThirdPlatformConfig> getThirdPlatformList() {
        return thirdPlatformList;
    }
}
