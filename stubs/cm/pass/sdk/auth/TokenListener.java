// Stand-in for China Mobile's one-tap sign-in SDK (cm.pass.sdk), which no registry here serves:
// how the sign-in service hands its result (a JSON object) to the app.
package cm.pass.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {

    void onGetTokenComplete(JSONObject result);
}
