package core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.thirdplatform.ThirdPlatformManager;
import com.garnetix.entity.User;
import com.garnetix.event.EventBus;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.manager.TrackManager;
import com.garnetix.manager.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.AccountStore;

/**
 * What the SDK's screens share: the game activity, the platform's managers and event bus, the
 * login state, loading and messages, and the threads work is handed to.
 */
public class AppHost {

    /**
     * Whether the game offers binding right after registering; RegisterSuccessStage shows the
     * bind text when set.
     */
    public static boolean bindEnabled = false;

    private static AppHost instance;

    private final ActivityStack activityStack = new ActivityStack();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Activity mainActivity;
    private AccountStore accountStore;
    private ProgressDialog loading;
    /**
     * Set when a login stored a user that has not been reported on the event bus yet.
     */
    private boolean loginPending;
    private String currentPage, currentStageName, loginChannel, loginType, username, pwHash, email;
    private boolean loginState, guest, bound;

    public static synchronized AppHost getInstance() {
        if (instance == null) {
            instance = new AppHost();
        }
        return instance;
    }

    /**
     * The game activity the SDK works for; the account store follows its context.
     */
    public synchronized void setMainActivity(Activity activity) {
        mainActivity = activity;
        accountStore = null;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public Context getContext() {
        return mainActivity;
    }

    private GarnetixPlatform platform() {
        return GarnetixPlatform.getInstance(mainActivity);
    }

    public EventBus getEventBus() {
        return platform().getEventBus();
    }

    public UserManager getUserManager() {
        return platform().getUserManager();
    }

    public TrackManager getTrackManager() {
        return platform().getTrackManager();
    }

    public ThirdPlatformManager getThirdPlatformManager() {
        return platform().getThirdPlatformManager();
    }

    public synchronized AccountStore getAccountStore() {
        if (accountStore == null) {
            accountStore = new AccountStore(mainActivity.getApplicationContext());
        }
        return accountStore;
    }

    public ActivityStack getActivityManager() {
        return activityStack;
    }

    public ActivityStack getActivityHolder() {
        return activityStack;
    }

    public String getTitle() {
        return mainActivity.getApplicationInfo().loadLabel(mainActivity.getPackageManager()).toString();
    }

    public void setCurrentPage(String page) {
        currentPage = page;
    }

    public void setCurrentStageName(String stageName) {
        currentStageName = stageName;
    }

    // ------------------------------------------------------------ loading and messages

    public void showLoading(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity top = activityStack.getTopActivity();
                if (loading == null && top != null && !top.isFinishing()) {
                    loading = ProgressDialog.show(top, null, message);
                }
            }
        });
    }

    public void dismissLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.dismiss();
                    loading = null;
                }
            }
        });
    }

    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showError(String message) {
        showToast(message);
    }

    // ------------------------------------------------------------ login state

    /**
     * The seven values of a login reply, in order: userId, token, username, nickname, pwHash,
     * sessToken, extjson. The user becomes current; onLoginFinished reports it.
     */
    public void saveLoginInfo(String userId, String token, String username, String nickname, String pwHash, String sessToken, String extjson) {
        setCurrentUser(userId, token, username, nickname, pwHash, sessToken, extjson);
    }

    public void setCurrentUser(String userId, String token, String username, String nickname, String pwHash, String sessToken, String extjson) {
        setUser(new User(userId, token, nickname, typeOf(extjson), extjson));
    }

    public void setUserInfo(String userId, String token, String username, String nickname, String pwHash, String sessToken, String extjson) {
        setCurrentUser(userId, token, username, nickname, pwHash, sessToken, extjson);
    }

    /**
     * A platform login: the user is set and reported at once, since the platform closes the login
     * screen itself.
     */
    public void handleLoginSuccess(String userId, String token, String nickname, String username, String pwHash, String userType, String extjson) {
        setUser(new User(userId, token, nickname, userType, extjson));
        onLoginFinished();
    }

    private void setUser(User user) {
        getUserManager().setCurrentUser(user);
        loginPending = true;
    }

    private static String typeOf(String extjson) {
        try {
            return new JSONObject(extjson).optString("user_type", "guest");
        } catch (JSONException e) {
            return "guest";
        }
    }

    /**
     * Called when a login screen closes: a login made there is reported to the waiting handlers.
     */
    public void onLoginFinished() {
        if (loginPending) {
            loginPending = false;
            getEventBus().post(new UserLoginEvent(0, getUserManager().getCurrentUser()));
        }
    }

    public void saveLoginInfo(String username, String pwHash) {
        setUserCredentials(username, pwHash);
    }

    public void setUserCredentials(String username, String pwHash) {
        this.username = username;
        this.pwHash = pwHash;
    }

    public void saveCredentials(String username, String pwHash) {
        setUserCredentials(username, pwHash);
    }

    public void saveUserCredentials(String username, String password, String email) {
        setUserCredentials(username, password);
        this.email = email;
    }

    public void setLoginChannel(String channel) {
        loginChannel = channel;
    }

    public void setLoginType(String type) {
        loginType = type;
    }

    public void setLoginState(boolean state) {
        loginState = state;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    /**
     * A login request is over: its loading view goes.
     */
    public void endLoginRequest() {
        dismissLoading();
    }

    // ------------------------------------------------------------ threads

    /**
     * Work to do after a login, on the main thread once the current message is handled.
     */
    public void postLoginTask(Runnable task) {
        mainHandler.post(task);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }
}
