package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.android.billingclient.api.PlayStoreStandIn;
import com.garnetix.R;
import com.garnetix.server.AccountServer;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.ui.origin.TouristLoginSuccessStage;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the game as the app does: the account-server stand-in on 127.0.0.1, the package signed as
 * an install would be, AppActivity (and with it SDKManager.init) started. Lua's side is played by
 * calling SDKManager.messageByLua and reading what the bridge stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {

    protected static final int LUA = 17;

    protected AccountServer server;
    protected AppActivity game;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        server = AccountServer.start();
        System.setProperty("garnetix.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("308201a1")};
        // Each run is a new start of the app: no SDKManager state from an earlier run.
        SDKManager.mInstance = null;
        game = launch(AppActivity.class, new Intent());
    }

    @After
    public void stopGame() {
        closeActivities();
        server.stop();
        System.clearProperty("garnetix.server");
        Cocos2dxLuaJavaBridge.reset();
        PlayStoreStandIn.reset();
        // The sign-in stand-in keeps its account across runs, as a device does.
        GoogleSignIn.getClient(game, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    }

    /**
     * Closes every activity the run opened, newest first, as leaving the app does.
     */
    protected void closeActivities() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) {
                controllers.get(i).pause().stop().destroy();
            }
        }
        controllers.clear();
    }

    /**
     * The system destroys this one activity, as it does once the activity has finished.
     */
    protected void destroy(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        settle();
        return controller.get();
    }

    /**
     * Opens the activity the app started last, as the system would; it must be of the given type.
     */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return launch(type, intent);
    }

    /**
     * A first login: Lua asks for a login, the server makes a guest account, its success stage
     * is confirmed. Returns Lua's LOGIN reply.
     */
    protected JSONObject loginAsNewGuest() throws JSONException {
        lua("{\"type\":1}");
        OriginalLoginActivity login = next(OriginalLoginActivity.class);
        await(() -> login.currentStage instanceof TouristLoginSuccessStage);
        login.findViewById(R.id.tourist_sure_btn).performClick();
        settle();
        return lastLuaReply();
    }

    /**
     * Lua calls the SDK.
     */
    protected void lua(String message) {
        SDKManager.messageByLua(LUA, message);
        settle();
    }

    protected List<String> luaReceived() {
        return Cocos2dxLuaJavaBridge.received(LUA);
    }

    protected JSONObject lastLuaReply() throws JSONException {
        List<String> received = luaReceived();
        if (received.isEmpty()) {
            throw new AssertionError("Lua received nothing");
        }
        return new JSONObject(received.get(received.size() - 1));
    }

    /**
     * Lets posted work and the background requests to the server stand-in finish.
     */
    protected static void settle() {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            settle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }
}
