/*
 * Shows a game request dialog built from an InviteRequest and relays its result to an
 * InviteHandler as success with the request id, cancel, or failure. Each call gets its own
 * CallbackManager, and a bus handler feeds it every ActivityResultEvent until it accepts one, then
 * removes itself. The dialog callback and the bus handler are both set up before show, so the
 * answer has a receiver when it arrives.
 */
package com.garnetix.manager;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.garnetix.event.Handle;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.event.handler.InviteHandler;

import core.AppHost;

/**
 * Invites friends through a platform's request dialog ("Facebook" is the platform that offers
 * one). The dialog answers through the game activity's result, which reaches here on the bus.
 */
public class InviteManager {

    public static class InviteRequest {
        /**
         * Only requestInvite reads these fields, directly; a field left unset reaches the content
         * builder as null.
         */
        private String caption;
        private String message;

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public void requestInvite(Activity activity, String platform, InviteRequest request, final InviteHandler handler) {
        final CallbackManager callbackManager = CallbackManager.Factory.create();
        GameRequestDialog dialog = new GameRequestDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                handler.onInviteSuccess(result.getRequestId());
            }

            @Override
            public void onCancel() {
                handler.onUserCancel();
            }

            @Override
            public void onError(FacebookException error) {
                handler.onInviteFailed();
            }
        });
        AppHost.getInstance().getEventBus().register(new EventHandler() {
            @Handle(ActivityResultEvent.class)
            private void onResult(ActivityResultEvent event) {
                // onActivityResult returns false for results this CallbackManager does not own, so
                // results of other requests leave the handler registered for the dialog's own
                // result.
                if (callbackManager.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData())) {
                    AppHost.getInstance().getEventBus().unregister(this);
                }
            }
        });
        dialog.show(new GameRequestContent.Builder().setTitle(request.caption).setMessage(request.message).build());
    }
}
