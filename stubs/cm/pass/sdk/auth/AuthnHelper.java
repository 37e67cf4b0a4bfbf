// Stand-in for China Mobile's one-tap sign-in SDK (cm.pass.sdk), which no registry here serves.
// The real service signs the phone's own number in through the operator's network; that is not
// available on this host, so every request is answered, on the main thread, with a result that
// says so and carries no token.
package cm.pass.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    public static final String RESULT_UNAVAILABLE = "-1";

    private static AuthnHelper instance;

    private AuthnHelper() {
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    public void getAccessToken(String appId, String appKey, final TokenListener listener) {
        final JSONObject result = new JSONObject();
        try {
            result.put("resultCode", RESULT_UNAVAILABLE);
            result.put("resultDesc", "one-tap sign-in is not available here");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenComplete(result);
            }
        });
    }
}
