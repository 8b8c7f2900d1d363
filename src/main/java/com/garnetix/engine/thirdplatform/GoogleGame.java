/*
 * Signs players in through Google Play Games and sends the resulting ID token and player details
 * to the game's account server, for a plain login, a bind to an existing user, or account
 * deletion. Each entry point sets the shared mode fields (state, isBind, loginCallback), then
 * either reuses the cached signed-in account or launches the sign-in activity, whose result comes
 * back through the event bus. onConnected then fetches the current player and branches on state to
 * a LoginRequest2 login or to the deletion sequence. Outcomes reach callers through the login
 * callback, bus events and the host's loading view.
 */
package com.garnetix.engine.thirdplatform;

import core.AppHost;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.garnetix.R;
import com.garnetix.entity.User;
import com.garnetix.event.DeletedAccountEvent;
import com.garnetix.event.Handle;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.exevent.ActivityStopEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.network.LoginRequest2;
import com.garnetix.utils.GarnetixString;
import util.Logger;

import java.util.HashMap;
import java.util.Map;

public class GoogleGame extends BaseThirdPlatform {

    private static final String TAG = "google game login ";
    /**
     * Request code passed to startActivityForResult; onActivityResult ignores every result
     * carrying another code, so other activities' results forwarded on the shared bus are left
     * alone.
     */
    public int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient = null;
    /**
     * Set by onConnected before the asynchronous player lookup; the success listener reads email
     * and ID token from this field rather than from its own parameter.
     */
    public GoogleSignInAccount mSignedInAccount = null;
    /**
     * Taken from the host once, when the object is built; the sign-in client, player lookup,
     * completion listeners and error dialogs all use this activity, so the main activity must
     * exist before construction.
     */
    private Activity context = AppHost.getInstance().getMainActivity();
    private boolean isOnclick;
    private int state =0;//0 login  1 deleteAccount

    /**
     * Counts retries sent by loginFailed; only loginSuccess resets it, so the count carries over
     * between separate failing login attempts.
     */
    private int failedCount = 0;
    /**
     * requestBind sets it and requestLogin clears it, while deleteAccount leaves it unchanged; it
     * is forwarded to LoginRequest2 and decides whether results are also posted as
     * UserUpgradeEvent.
     */
    private boolean isBind = false;

    /**
     * Player fields from the latest successful player lookup; retries and both deletion requests
     * reuse it, so onConnected must have filled it before either runs.
     */
    public Map<String, String> map;


    /**
     * Kept from the last requestLogin; requestBind and deleteAccount do not replace it.
     */
    private ThirdPlatform.LoginCallback loginCallback;

    public GoogleGame(Map<String, String> params) {
        super(params);

        // Registering here lets the sign-in activity's result, which the host forwards as
        // ActivityResultEvent, reach onActivityResult.
        registerEvent();

        // Email is requested on top of the games defaults so that getEmail can be filled in below,
        // and an ID token for the account server named by the "server_client_id" parameter.
        mGoogleSignInClient = GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(getParam("server_client_id"))
                        .build());



    }

    /**
     * Runs on each ActivityStartEvent; it only logs and calls onResume, which has no body.
     */
    private void resultStart(){
        Logger.debug("resultStart====>");
        onResume();
    }


    public void onResume() {

    }

    /**
     * 处理由 Activity 转发的登录结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.debug("onActivityResult====>"+resultCode);

        if (requestCode == RC_SIGN_IN) {
            // Reads the account, or the failure status, that the sign-in activity packed into the
            // returned Intent.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                onConnected(result.getSignInAccount());
            } else {
                // A failed or cancelled sign-in dismisses the loading view and closes the login
                // activity before the running flow is told.
                closeDialogAndFinishActivity();
                notifyFailed();
            }
        }
    }

    /**
     * Ends the running flow as failed: deletion and bind post their failure events, a login tells
     * its callback.
     */
    private void notifyFailed() {
        // state is tested before isBind, so a deletion started after a bind is still reported as a
        // deletion failure (event code 1); when none of the three cases match, nobody is notified.
        if (state == 1) {
            AppHost.getInstance().getEventBus().post(new DeletedAccountEvent(1));
        } else if (isBind) {
            AppHost.getInstance().getEventBus().post(new UserUpgradeEvent(2, null));
        } else if (loginCallback != null) {
            loginCallback.onLoginFailed();
        }
    }

    /**
     * The login activity is finished only if the activity manager still returns one.
     */
    private void closeDialogAndFinishActivity() {
        AppHost.getInstance().dismissLoading();
        Activity activity = AppHost.getInstance().getActivityManager().getLoginActivity();
        if(activity!=null){
            activity.finish();
        }
    }


    /**
     * 注册事件，例如OnActivieResult
     */
    private  void registerEvent() {
        // An anonymous handler routes three lifecycle events into this instance; start reaches the
        // empty onResume and stop the empty resultStop, so only results do real work.
        AppHost.getInstance().getEventBus().register(new EventHandler(){

            @Handle(ActivityResultEvent.class)
            private void onActivityResult(ActivityResultEvent resultEvent){
                resultCodeFunction(resultEvent);
            }

            @Handle(ActivityStartEvent.class)
            private void onActivityStart(ActivityStartEvent resultEvent){
                resultStart();
            }

            @Handle(ActivityStopEvent.class)
            private void onActivityStop(ActivityStopEvent resultEvent){
                resultStop();
            }
        });
    }

    private void resultStop() {

    }

    private void resultCodeFunction(ActivityResultEvent resultEvent) {
        onActivityResult(resultEvent.getRequestCode(), resultEvent.getResultCode(), resultEvent.getData());
    }


    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
        mSignedInAccount = googleSignInAccount;

        // Success continues the flow; failure goes to createFailureListener, which may show an
        // error dialog, dismisses loading and calls notifyFailed.
        Games.getPlayersClient(context, googleSignInAccount)
                .getCurrentPlayer()
                .addOnSuccessListener(
                        new OnSuccessListener<Player>() {
                            @Override
                            public void onSuccess(Player player) {
                                // A fresh map per lookup replaces the previous one, so later
                                // retries and deletion requests send this player's values.
                                map = new HashMap<>();
                                map.put("tp_uid", player.getPlayerId());
                                map.put("display_name", player.getDisplayName());
                                // The email is asked for by requestEmail in the options built in
                                // the constructor.
                                map.put("email", mSignedInAccount.getEmail());

                                if(state ==0){
                                    // Login and bind share this path; isBind, already set by the
                                    // caller, tells LoginRequest2 which one it is.
                                    requestGoogleGameLogin(mSignedInAccount.getIdToken(), map);
                                }else if (state ==1){
                                    User user = AppHost.getInstance().getUserManager().getCurrentUser();
                                    // Only a current user who logged in through this platform,
                                    // stored with type "googlegame" by loginSuccess, has their id
                                    // passed; otherwise deleteAccount first logs in to learn the
                                    // id.
                                    if(user!=null&&"googlegame".equals(user.getUserType())){
                                        deleteAccount(mSignedInAccount.getIdToken(), user.getUserId());
                                    }else{
                                        deleteAccount(mSignedInAccount.getIdToken(), null);
                                    }
                                }

                                Log.d(TAG, "onConnected(): connected to Google APIs---》"
                                        + player.getPlayerId() + "--->"
                                        + player.getDisplayName());
                            }
                        })
                .addOnFailureListener(createFailureListener("There was a problem getting the player id!"));
    }


    public void signInSilently() {
        Log.d(TAG, "signInSilently()");

        // Completion is delivered on the main activity; success joins the normal flow in
        // onConnected, while failure only logs through onDisconnected and tells no caller.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(
                context,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");

                            onConnected(task.getResult());

                        } else {
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                            onDisconnected();


                        }

                    }
                });
    }

    public void startSignInIntent() {
        Logger.debug("startSignInIntent====>");
        isOnclick = true;
        // The result returns later, tagged with RC_SIGN_IN, through ActivityResultEvent and
        // onActivityResult.
        AppHost.getInstance().getMainActivity().startActivityForResult(mGoogleSignInClient.getSignInIntent(),RC_SIGN_IN);
    }

    public void signOut() {
        Log.d(TAG, "signOut()");

        mGoogleSignInClient.signOut().addOnCompleteListener(
                context,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signOut(): success");
                        } else {
                            handleException(task.getException(), "signOut() failed!");
                        }

                        // Runs whether or not sign-out succeeded; it only logs.
                        onDisconnected();
                    }
                });
    }


    public void onDisconnected() {
        Log.d(TAG, "onDisconnected()");
    }


    private void handleException(Exception e, String details) {
        // Stays 0 unless e is an ApiException, and a status of 0 shows no dialog because message
        // remains null.
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = null;

        if (status != 0) {
            // Statuses 26506 and 8 get their own localized strings; any other status is shown
            // through unexpected_status filled with the library's name for the code.
            switch (status) {
                case 26506:
                    message = context.getString(R.string.network_error_operation_failed);
                    break;
                case 8:
                    message = context.getString(R.string.internal_error);
                    break;
                default:
                    message = context.getString(R.string.unexpected_status,
                            GamesClientStatusCodes.getStatusCodeString(status));
                    break;
            }
        }


        if (message == null) {
            return;
        }

        // Passes the caller's details, the numeric status and the exception into the
        // status_exception_error format; the dialog shows this text above the chosen message.
        String errorString = context.getString(R.string.status_exception_error,
                details, status, e);

        // Shown on the activity captured at construction, with a single OK button that only closes
        // it.
        new AlertDialog.Builder(context)
                .setTitle("Error")
                .setMessage(errorString + "\n" + message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }


    /**
     * The success listener never runs on failure, so the loading view is dismissed and the running
     * flow is told here.
     */
    private OnFailureListener createFailureListener(final String string) {
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, string);
                // Unlike the failure path in onActivityResult, the login activity is not finished
                // here; any error dialog appears before loading is dismissed.
                AppHost.getInstance().dismissLoading();
                notifyFailed();
            }
        };
    }


    public void onStart() {

    }

    @Override
    public void requestBind() {
        // In bind mode the result is posted as UserUpgradeEvent 0 on success or 2 on failure; the
        // previously stored loginCallback, if any, is still called too.
        isBind = true;
        state=0;
        AppHost.getInstance().showLoading("");
        // Reusing the cached account skips the sign-in screen; both branches end in onConnected.
        if (!isSignedIn()) {
            startSignInIntent();
        } else {
            onConnected(GoogleSignIn.getLastSignedInAccount(context));

        }
    }


    private boolean isSignedIn() {
        // Only checks that an account is cached on the device.
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    @Override
    public  void requestLogin(ThirdPlatform.LoginCallback callback){
        // Resets both mode fields so an earlier bind or deletion cannot steer how this login
        // reports its result.
        state = 0;
        AppHost.getInstance().showLoading(GarnetixString.network_loading_login);
        loginCallback = callback;
        isBind = false;
        if (!isSignedIn()) {
            startSignInIntent();
        } else {
            onConnected(GoogleSignIn.getLastSignedInAccount(context));

        }
    }

    @Override
    public void requestLogout() {
        signOut();
    }

    @Override
    public void deleteAccount(Activity activity) {
        // Deletion mode; unlike login and bind, no loading view is shown here.
        state =1;
        if (!isSignedIn()) {
            startSignInIntent();
        } else {
            onConnected(GoogleSignIn.getLastSignedInAccount(context));

        }
    }

    private void requestGoogleGameLogin(String idToken, Map<String,String> tpMap) {
        // The last argument is null here; deleteAccount passes a user id in that slot.
        new LoginRequest2("google", idToken, tpMap, isBind, null) {
            @Override
            public void onLoginFailed(int type,String msg) {
                if (loginCallback != null) {
                    loginCallback.onLoginFailed();
                }
                // The callback is told before loginFailed, so it hears of the failure even when
                // loginFailed then sends a retry.
                loginFailed(idToken,type,msg);

                if(GoogleGame.this.isBind){
                    AppHost.getInstance().getEventBus().post(new UserUpgradeEvent(2, null));
                }
            }

            @Override
            public void onLoginSuccess(String userId, String token, String nickname, String username, String pwHash, String extjson) {
                if (loginCallback != null) {
                    loginCallback.onLoginSuccess();
                }

                // loginSuccess records the user with type "googlegame", which the deletion path
                // checks later.
                loginSuccess(userId, token, nickname, username, pwHash, extjson);

                if(GoogleGame.this.isBind){
                    AppHost.getInstance().getEventBus().post(new UserUpgradeEvent(0, null));
                }

            }
        }.connect();
    }

    private void loginFailed(String idToken,int type, String msg) {
        Logger.error("GoogleGame TPLogin Failed.");
        AppHost.getInstance().dismissLoading();
        // Signs out of the platform on every failure, before any retry is sent.
        requestLogout();
        Activity act = getActivity();
        // Only failures of type -28001 retry, with the same ID token and the stored map. Example:
        // failures 1 and 2 each send a retry and raise failedCount to 1 and 2; failure 3 sends a
        // third retry, raises it to 3 and at once meets onLoginRetryLimit below; a further -28001
        // failure sends nothing but meets that check again.
        if (failedCount < 3){
            if (type == -28001) {
                requestGoogleGameLogin(idToken,map);
                failedCount++;
            }
        }
        if (failedCount == 3 && type == -28001) {
            AppHost.getInstance().getActivityManager().onLoginRetryLimit(act);
        }
        // Runs even right after a retry is sent, so the login activity closes and the error
        // message shows while the retry is still in flight.
        activityFinish();
        AppHost.getInstance().showError(msg);
    }

    private void loginSuccess(String userId, String token, String nickname, String username, String pwHash, String extjson) {
        // Clearing the count gives the next failing login three retries again.
        failedCount = 0;
        AppHost.getInstance().handleLoginSuccess(userId, token, nickname, username, pwHash, "googlegame", extjson);

        // The login activity closes and loading is dismissed only after the host has recorded the
        // user.
        activityFinish();

        AppHost.getInstance().dismissLoading();
    }

    private Activity getActivity(){
        Activity act = AppHost.getInstance().getActivityManager().getTopActivity();
        if (act == null){
            // The fallback casts the host context to Activity, which throws ClassCastException if
            // it is not one.
            act = (Activity) AppHost.getInstance().getContext();
        }
        return act;
    }


    private void activityFinish() {

        Activity activity = AppHost.getInstance().getActivityManager().getLoginActivity();
        if (activity != null){
            activity.finish();
        }
    }

    @Override
    public String getName() {
        return "GoogleGame";
    }

    @Override
    public int getResourceLoginText() {
        return R.string.goolge_game_name;
    }

    @Override
    public int getIconResource() {
        return R.drawable.garnetix_gg_icon;
    }

    /**
     * With a user id, one request removes the account. Without one, the first request logs in and
     * its returned user id (loginUserId) drives a second request. Either path dismisses loading and
     * posts DeletedAccountEvent 0 on success or 1 on failure.
     */
    private void deleteAccount(String idToken,String userId) {
        // Uses the map field, which the player lookup in onConnected has just filled on this path.
        new LoginRequest2("google", idToken, map, isBind, userId) {
            @Override
            public void onLoginFailed(int type,String msg) {
                AppHost.getInstance().getEventBus().post(new DeletedAccountEvent(1));
                AppHost.getInstance().dismissLoading();
            }

            @Override
            public void onLoginSuccess(String loginUserId, String token, String nickname, String username, String pwHash, String extjson) {

                // userId is the captured method parameter, not loginUserId from the response.
                if (userId != null){
                    //如果有提供userId 则代表着已经登录过 直接解绑即可
                    AppHost.getInstance().getEventBus().post(new DeletedAccountEvent(0));
                    AppHost.getInstance().dismissLoading();
                }else {
                    //如果没有 则说明没有登录过
                    //再次登录 登录成功获取原来的账号进行删除操作
                    new LoginRequest2("google",idToken,GoogleGame.this.map,GoogleGame.this.isBind,loginUserId){

                        @Override
                        public void onLoginFailed(int type, String msg) {
                            AppHost.getInstance().getEventBus().post(new DeletedAccountEvent(1));
                            AppHost.getInstance().dismissLoading();
                        }

                        @Override
                        public void onLoginSuccess(String deletedUserId, String token, String nickname, String username, String pwHash, String extjson) {
                            AppHost.getInstance().getEventBus().post(new DeletedAccountEvent(0));
                            AppHost.getInstance().dismissLoading();
                        }
                    }.connect();
                }
            }
        }.connect();
    }


}
