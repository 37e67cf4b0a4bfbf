package com.elmevia.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import cm.pass.sdk.auth.AuthnHelper;
import cm.pass.sdk.auth.TokenListener;

import com.elmevia.player.PlayerManager;
import com.elmevia.request.UserInfoSyncLoader;

import java.lang.ref.WeakReference;

import io.reactivex.observers.DisposableObserver;

/**
 * The session with the server: the stored user (uid sent with every request) is logged back in
 * through UserInfoSyncLoader, which loads the user, ring-back and order state, and the session is
 * then marked connected in UserStateManager.
 */
public class LoginHelper {
    private static UserInfoSyncLoader loader;
    private static WeakReference<Activity> home = new WeakReference<>(null);

    /**
     * Logs the stored user back in, with no UI.
     */
    public static void init(Context context) {
        connect(null);
    }

    /**
     * The home screen, which exit closes.
     */
    public static void attach(Activity activity) {
        home = new WeakReference<>(activity);
    }

    /**
     * Logs the stored user back in after a disconnect or a network return; with a screen given, a
     * progress dialog shows meanwhile.
     */
    public static void reconnect(Context context) {
        ProgressDialog progressDialog = null;
        if (context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("数据加载中，请稍后");
            progressDialog.show();
        }
        connect(progressDialog);
    }

    private static void connect(final ProgressDialog progressDialog) {
        if (loader != null) {
            loader.cancel();
        }
        loader = new UserInfoSyncLoader();
        loader.execute(new DisposableObserver<Object>() {
            @Override
            public void onNext(Object o) {
            }

            @Override
            public void onError(Throwable e) {
                UserStateManager.getInstance().setConnected(false);
                dismiss();
            }

            @Override
            public void onComplete() {
                UserStateManager.getInstance().setConnected(true);
                dismiss();
            }

            private void dismiss() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }, null);
    }

    /**
     * Leaves the app: the player stops and the home screen closes.
     */
    public static void exit() {
        PlayerManager.getInstance().reset();
        Activity activity = home.get();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * One-tap sign-in: the operator's sign-in service answers the listener (LoginedHolder's
     * loginCallback) with a token for the phone's own number, or with why it cannot.
     */
    public static void loginByToken(Context context, TokenListener listener) {
        AuthnHelper.getInstance(context).getAccessToken("YOUR_CLIENT_ID", "YOUR_CLIENT_KEY", listener);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
