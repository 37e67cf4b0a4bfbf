// Stand-in for Umeng's share SDK (com.umeng.socialize), which no registry here serves: the screen
// the Weibo app returns to after a share. It shows nothing and closes at once; no Weibo app exists
// on this host, so nothing comes back to it.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
