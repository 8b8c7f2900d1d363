/*
 * Bridges a Cocos2d-x Lua layer to the Facebook SDK through one lazily created shared instance.
 * Lua calls the static ByLua methods or appEventCenter, which forward to instance methods that
 * start login, Graph requests, share dialogs or app-event logging; results come back as JSON
 * passed to callLuaFuction, which wraps them with an FBEvent code and calls the registered Lua
 * function on the GL thread. init must run before anything that uses mActivity or logger,
 * initByLua must register a non-zero Lua handle for results to be delivered, and the host activity
 * must forward onActivityResult so the shared CallbackManager can complete login and share
 * callbacks.
 */
package com.zenderia.facebook.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Currency;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookCenter{
    static String TAG = "FACEBOOKCENTER";
    protected static FaceBookCenter mInstance;
    /**
     * Scale of the screen width against 1334 pixels, set in init; a 1080-pixel-wide display gives
     * about 0.81, and m_scaleY copies the same value.
     */
    public float m_scaleX, m_scaleY;
    protected boolean mSdkInit = false;
    /**
     * Lua function handle that receives every result; 0 means none is registered and results are
     * dropped.
     */
    protected int mLuaFunction = 0;
    protected FrameLayout mLayout = null;
    protected Context mContext = null;
    protected Cocos2dxActivity mActivity = null;
    protected AppEventsLogger logger = null;
    /**
     * Shared by the login and share callbacks, so all their results depend on onActivityResult
     * reaching this manager.
     */
    protected CallbackManager callBack;
    ProfileTracker mProfileTracker = null;

    protected FaceBookCenter() {
        callBack = CallbackManager.Factory.create();
    }

    /**
     * Each constant's ordinal is sent to Lua as "code", e.g. share_cancel is 1 and
     * share_lose_param is 3, so reordering these changes the codes Lua sees.
     */
    enum ShareStatus {
        share_suc_,
        share_cancel,
        share_failed,
        share_lose_param
    }

    enum LoginStatus {
        login_suc_,
        login_cancel,
        login_failed,
        login_error
    }

    enum UserStatus {
        user_suc_,
        user_failed_
    }

    enum FriendsStatus {
        friend_suc_,
        friend_failed_
    }

    /**
     * The ordinal is sent as the "event" field of every result, e.g. login_event 0, share_event 2,
     * friends_event 4.
     */
    enum FBEvent {
        login_event,
        app_event,
        share_event,
        user_event,
        friends_event,
        invite_event,
        like_event,
        unknow_event
    }

    /**
     * Created on first use and reused afterwards, so the static Lua entry points and the host
     * activity share one CallbackManager and one Lua handle.
     */
    public static FaceBookCenter getInstance() {
        if (mInstance == null) {
            mInstance = new FaceBookCenter();
        }
        return mInstance;
    }


    public void setFrameLayout(FrameLayout layout) {
        mLayout = layout;
    }

    protected void setCallBack(int luaFunction) {
        mLuaFunction = luaFunction;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "FB onActivityResult");
        callBack.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the context and activity that later calls rely on, computes the scale and creates the
     * app-events logger. It then logs a Base64 SHA digest of each signing certificate of the app's
     * package, with failures only printed.
     */
    public void init(Context context, Cocos2dxActivity activity) {
        this.mContext = context;
        mActivity = activity;
        WindowManager manager = activity.getWindowManager();
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        m_scaleX = width / 1334.0f;
        m_scaleY = m_scaleX;
        FacebookSdk.setIsDebugEnabled(true);
        mSdkInit = true;
        logger = AppEventsLogger.newLogger(mContext);
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    Log.d(TAG + "KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void initByLua(int luaFunction) {
        getInstance().setCallBack(luaFunction);
    }

    /**
     * Wraps obj as {"content": obj, "event": ordinal} and passes the string to Lua on the GL
     * thread; e.g. a cancelled login arrives as {"content":{"code":1},"event":0}.
     */
    public void callLuaFuction(final JSONObject obj, final FBEvent event) {
        if (mLuaFunction != 0) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject param = new JSONObject();
                    try {
                        param.put("content", obj);
                        param.put("event", event.ordinal());
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaFunction, param.toString());
                        Cocos2dxLuaJavaBridge.retainLuaFunction(mLuaFunction);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaFunction);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // With no handle registered, the result is only logged as an error.
            Log.e(TAG, "lua function is nil");
        }
    }

    /**
     * Sends the status ordinal as "code"; on success it also adds the current token and user id,
     * and "name" only if a current profile is available at that moment.
     */
    protected void loginResult(LoginStatus status) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", status.ordinal());
            if (status == LoginStatus.login_suc_) {
                AccessToken tk = AccessToken.getCurrentAccessToken();
                obj.put("token", tk.getToken());
                obj.put("uid", tk.getUserId());
                // The profile fetch is asynchronous, so the read just after it may still find no
                // profile and leave "name" out.
                Profile.fetchProfileForCurrentAccessToken();
                Profile profile = Profile.getCurrentProfile();
                if (profile != null) {
                    obj.put("name", profile.getName());
                }

            }
            callLuaFuction(obj, FBEvent.login_event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts as logged in only when both an access token and a cached profile exist, so
     * getUserMessage and getFriendsMessage do nothing otherwise.
     */
    protected boolean isLogin() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();
        return token != null && profile != null;
    }

    /**
     * On the UI thread, the result callback is registered on the shared manager before login
     * starts with the public_profile permission, so the result reaches Lua only once
     * onActivityResult is forwarded.
     */
    protected void login() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().registerCallback(callBack, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Profile profile = Profile.getCurrentProfile();
                        // If the profile is not loaded yet, success is reported only when a
                        // ProfileTracker sees it change; the tracker stores the profile and stops
                        // itself so success is sent once.
                        if (profile == null) {
                            // wait for the profile to be loaded before reporting success
                            mProfileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                    Profile.setCurrentProfile(currentProfile);
                                    mProfileTracker.stopTracking();
                                    loginResult(LoginStatus.login_suc_);
                                }
                            };
                        } else {
                            loginResult(LoginStatus.login_suc_);
                        }
                    }

                    @Override
                    public void onCancel() {
                        loginResult(LoginStatus.login_cancel);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // An error reports login_failed, code 2.
                        error.printStackTrace();
                        loginResult(LoginStatus.login_failed);
                    }
                });
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
            }
        });
    }


    /**
     * Same login flow, but only cancellation reaches Lua; success is ignored and errors are only
     * printed.
     */
    protected void shareLogin() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().registerCallback(callBack, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                    }

                    @Override
                    public void onCancel() {
                        loginResult(LoginStatus.login_cancel);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        error.printStackTrace();
                    }
                });
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
            }
        });

    }

    public static void loginByLua() {
        Log.i(TAG, "login by lua");
        getInstance().login();
    }

    protected void userMessageResult(JSONObject obj) {
        callLuaFuction(obj, FBEvent.user_event);
    }

    /**
     * Requests id, name and link for the current user and sends code 0 with uid, name and link, or
     * code 1 when the response has an error. If a field is missing, the JSONException stops
     * filling obj but it is still sent, e.g. {"code":0,"uid":"123","name":"A"} without link. When
     * not logged in, nothing is sent to Lua.
     */
    protected void getUserMessage() {
        if (isLogin()) {
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    JSONObject obj = new JSONObject();
                    try {
                        if (response.getError() == null) {
                            obj.put("code", UserStatus.user_suc_.ordinal());
                            obj.put("uid", object.get("id"));
                            obj.put("name", object.getString("name"));
                            obj.put("link", object.getString("link"));
                        } else {
                            obj.put("code", UserStatus.user_failed_.ordinal());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    userMessageResult(obj);
                }
            });
            Bundle params = new Bundle();
            params.putString("fields", "id,name,link");
            request.setParameters(params);
            request.executeAsync();
        }
    }

    public static void getUserMessageByLua() {
        Log.i(TAG, "getUserMessage by lua");
        getInstance().getUserMessage();
    }

    protected void friendMessageResult(JSONObject obj) {
        callLuaFuction(obj, FBEvent.friends_event);
    }

    /**
     * Requests the friends list with the same fields; code 0 adds the "friends" array when one is
     * returned, code 1 marks an error, and nothing is sent when not logged in.
     */
    protected void getFriendsMessage() {
        if (isLogin()) {
            GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray array, GraphResponse response) {
                    JSONObject obj = new JSONObject();
                    try {
                        if (response.getError() == null) {
                            obj.put("code", FriendsStatus.friend_suc_.ordinal());
                            if (array != null) {
                                obj.put("friends", array);
                            }
                        } else {
                            obj.put("code", FriendsStatus.friend_failed_.ordinal());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    friendMessageResult(obj);
                }
            });
            Bundle params = new Bundle();
            params.putString("fields", "id,name,link");
            request.setParameters(params);
            request.executeAsync();
        }
    }

    protected void customEvent(String eventName) {
        logger.logEvent(eventName);
    }

    protected void pushEvent(String eventName, Bundle params) {
        logger.logEvent(eventName, params);
    }

    /**
     * Price defaults to 0 and currency to USD unless the object supplies "price" and
     * "fb_currency"; the whole object, including those two keys, is also copied as event
     * parameters.
     */
    protected void pushPurchase(JSONObject obj) {
        String fb_currency = "USD";
        double price = 0;
        try {
            if (obj.has("price")) {
                price = obj.getDouble("price");
            }
            if (obj.has("fb_currency")) {
                fb_currency = obj.getString("fb_currency");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle bundle = FBAppEvent.getFBParamBundle(obj);
        BigDecimal bigDecimal = new BigDecimal(price);
        // An unrecognised currency code makes Currency.getInstance throw IllegalArgumentException,
        // which propagates out of this method.
        Currency currency = Currency.getInstance(fb_currency);
        logger.logPurchase(bigDecimal, currency, bundle);
    }

    /**
     * Acknowledges a logged app event to Lua with code 0 under app_event.
     */
    protected void pushEventSuccess() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", 0);
            callLuaFuction(obj, FBEvent.app_event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"event": name, "content": {...}}: "fb_mobile_purchase" with content is logged as a
     * purchase, any other event with content is logged with its fields as parameters, and an event
     * without content is logged by name alone. Each of these is then acknowledged with
     * pushEventSuccess; input without "event" or that fails to parse is not logged and sends
     * nothing to Lua.
     */
    public static void appEventCenter(String param) {
        Log.i(TAG, "appEventCenter:" + param);
        try {
            JSONObject obj = new JSONObject(param);
            if (obj.has("event")) {
                String event = obj.getString("event");
                if (obj.has("content")) {
                    JSONObject content = obj.getJSONObject("content");
                    if (event.equals("fb_mobile_purchase")) {
                        getInstance().pushPurchase(content);
                    } else {
                        Bundle bundle = FBAppEvent.getFBParamBundle(content);
                        getInstance().pushEvent(event, bundle);
                    }
                } else {
                    getInstance().customEvent(event);
                }
                getInstance().pushEventSuccess();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void activateApp(Application application) {
        AppEventsLogger.activateApp(application);
    }

    public void deactivateApp(Context context) {
    }

    protected void shareResult(ShareStatus status) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", status.ordinal());
            callLuaFuction(obj, FBEvent.share_event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread and reports share_failed when the dialog cannot show link content or
     * the object has no "url"; otherwise the dialog's outcome arrives through the shared
     * CallbackManager as success, cancel or failure.
     */
    protected void shareLinkContent(final JSONObject obj) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareDialog sd = new ShareDialog(mActivity);
                sd.registerCallback(callBack, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        shareResult(ShareStatus.share_suc_);
                    }

                    @Override
                    public void onCancel() {
                        shareResult(ShareStatus.share_cancel);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        shareResult(ShareStatus.share_failed);
                    }
                });
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    try {
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(obj.getString("url")))
                                .build();
                        sd.show(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        shareResult(ShareStatus.share_failed);
                    }
                } else {
                    shareResult(ShareStatus.share_failed);
                }

            }
        });
    }

    /**
     * Parses the Lua string and hands it on; malformed JSON is only printed and nothing is
     * reported to Lua.
     */
    public static void shareLinkContentByLua(String param) {
        Log.i(TAG, "shareLinkContentByLua:" + param);
        try {
            JSONObject obj = new JSONObject(param);
            getInstance().shareLinkContent(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a "filePath" key, else reports share_lose_param (code 3); otherwise it shows the
     * decoded bitmap as a single-photo share when the dialog can show photo content, and reports
     * share_failed when it cannot.
     */
    protected void shareImageContent(final JSONObject obj) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (obj.has("filePath")) {
                    try {
                        ShareDialog sd = new ShareDialog(mActivity);
                        sd.registerCallback(callBack, new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                shareResult(ShareStatus.share_suc_);
                            }

                            @Override
                            public void onCancel() {
                                shareResult(ShareStatus.share_cancel);
                            }

                            @Override
                            public void onError(FacebookException error) {
                                Log.e(TAG, error.toString());
                                shareResult(ShareStatus.share_failed);
                            }
                        });
                        if (ShareDialog.canShow(SharePhotoContent.class)) {
                            String filepath = obj.getString("filePath");
                            File file = new File(obj.getString("filePath"));
                            // make the image file readable for the share dialog
                            try {
                                String command = "chmod 777 " + file.getAbsolutePath();
                                Log.i(TAG, "command = " + command);
                                Process chmod = Runtime.getRuntime().exec(new String[]{"chmod", "777", file.getAbsolutePath()});
                                chmod.waitFor();
                                chmod.destroy();
                            } catch (IOException | InterruptedException e) {
                                Log.i(TAG, "chmod fail!!!!");
                                e.printStackTrace();
                            }
                            Bitmap image = BitmapFactory.decodeFile(filepath, null);
                            SharePhoto photo = new SharePhoto.Builder()
                                    .setBitmap(image)
                                    .build();
                            SharePhotoContent content = new SharePhotoContent.Builder()
                                    .addPhoto(photo)
                                    .build();
                            sd.show(content);
                        } else {
                            shareResult(ShareStatus.share_failed);
                        }
                    } catch (JSONException e) {
                        shareResult(ShareStatus.share_failed);
                        e.printStackTrace();
                    }
                } else {
                    shareResult(ShareStatus.share_lose_param);
                }
            }
        });
    }

    /**
     * Same as shareLinkContentByLua, for image sharing with a "filePath" key.
     */
    public static void shareImageContentByLua(String param) {
        Log.i(TAG, "shareImgaeContentByLua:" + param);
        try {
            JSONObject obj = new JSONObject(param);
            getInstance().shareImageContent(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void processAppLinks() {

    }

    protected void likeContent(JSONObject obj) {
    }

    protected void removeLike() {
    }

    public static void removeLikeByLua() {
        Log.i(TAG, "removeLikeByLua");
        getInstance().removeLike();
    }

    /**
     * Parses the Lua string for likeContent; malformed JSON is only printed.
     */
    public static void likeContentByLua(String param) {
        Log.i(TAG, "likeContentByLua:" + param);
        try {
            JSONObject obj = new JSONObject(param);
            getInstance().likeContent(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
