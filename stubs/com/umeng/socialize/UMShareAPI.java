// Stand-in for Umeng's share SDK (com.umeng.socialize), which no registry here serves. The real
// service hands the results of the platforms' own screens back to a waiting share here; no
// platform app exists on this host, so no share ever waits for one.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
