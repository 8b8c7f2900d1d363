/*
 * Subclasses pass path and params to the constructor and implement the two callbacks; the caller
 * then calls connect. connect reads config and the current user on the calling thread, runs the
 * blocking post on a new thread, and posts the outcome back to the main looper, so callbacks may
 * touch views. The static json and put helpers build params and turn JSONException into
 * IllegalArgumentException.
 */
package com.garnetix.network;

import android.os.Handler;
import android.os.Looper;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.entity.User;
import com.garnetix.utils.GarnetixString;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import core.AppHost;

/**
 * One call to the account server: the params are POSTed as JSON to {@code <server>/<path>} on a
 * background thread, with the logged-in user's token added when the params hold none. The reply
 * {"code","msg","data"} is reported on the main thread: code 0 to onSuccess(data), anything else
 * (and any IO or parse error, as -1) to onFailure.
 */
public abstract class ApiRequest {

    private final String path;
    private final JSONObject params;
    private boolean progressDialog;

    public ApiRequest(String path, JSONObject params) {
        this.path = path;
        // Null becomes an empty object so connect can add the token and serialize without a check.
        this.params = params != null ? params : new JSONObject();
    }

    /**
     * Shows the host's loading dialog from connect() until the reply has been handled.
     */
    public void enableProgressDialog(boolean enable) {
        progressDialog = enable;
    }

    public void connect() {
        if (progressDialog) {
            AppHost.getInstance().showLoading(GarnetixString.network_loading_login);
        }
        // Server URL and token are read when connect runs, not when the request is built.
        final String url = GarnetixRunConfig.getInstance(AppHost.getInstance().getContext()).getServerUrl() + "/" + path;
        User user = AppHost.getInstance().getUserManager().getCurrentUser();
        // A token already in the params wins; an added token stays in params afterwards.
        if (!params.has("token") && user != null && user.getToken() != null) {
            put(params, "token", user.getToken());
        }
        // Serialized before the thread starts, so the background thread only reads an immutable
        // String.
        final String body = params.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                JSONObject data = null;
                try {
                    JSONObject reply = new JSONObject(post(url, body));
                    // getInt throws when "code" is missing or not numeric, which ends in the catch
                    // as -1.
                    code = reply.getInt("code");
                    msg = reply.optString("msg");
                    data = reply.optJSONObject("data");
                    if (data == null) {
                        data = new JSONObject();
                    }
                } catch (Exception e) {
                    code = -1;
                    // Some exceptions carry no message; toString at least gives the class name.
                    msg = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final int resultCode = code;
                final String resultMsg = msg;
                final JSONObject resultData = data;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog) {
                            AppHost.getInstance().dismissLoading();
                        }
                        if (resultCode == 0) {
                            onSuccess(resultData);
                        } else {
                            onFailure(resultCode, resultMsg);
                        }
                    }
                });
            }
        }, "ApiRequest " + path).start();
    }

    /**
     * getInputStream throws for HTTP error statuses of 400 and up, so such replies reach onFailure
     * as -1 with that exception's text, not the server's msg.
     */
    private static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
            in.close();
            // Decoded only after all bytes are read, so a multi-byte character split across
            // 4096-byte chunks stays whole.
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Builds the params from key/value pairs; a null value leaves its key out.
     */
    public static JSONObject json(Object... keyValues) {
        JSONObject object = new JSONObject();
        // Arguments alternate key and value: json("a", 1, "b", null) gives {"a":1}. Keys must be
        // Strings and the count even, or the cast or the array index throws.
        for (int i = 0; i < keyValues.length; i += 2) {
            put(object, (String) keyValues[i], keyValues[i + 1]);
        }
        return object;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    protected abstract void onSuccess(JSONObject data);

    protected abstract void onFailure(int code, String msg);
}
