/*
 * Common base for the app's AppCompat screens. Each instance adds itself to ActivityStack on
 * create and removes itself on destroy. It runs the initData hook before applying the status-bar
 * style. It reports page start and end to the MobclickAgent analytics on resume and pause, and it
 * resets the shared PlayerManager whenever a screen stops. findView and findChildView spare
 * subclasses the casts.
 */
package com.elmevia.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elmevia.R;
import com.elmevia.player.PlayerManager;
import com.elmevia.util.ActivityStack;
import com.elmevia.util.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_DATA = "data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate, so the stack already holds the activity while it is being
        // created.
        ActivityStack.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        initData();
        StatusBarUtils.setStatusBarStyle(this,true,true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is reset on every stop, so audio does not keep playing once the screen is
        // covered or sent to the background.
        PlayerManager.getInstance().reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    /**
     * 用来进行友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    /**
     * 用来进行友盟统计
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    protected void initData() {

    }

    /**
     * The cast is unchecked and T is inferred from the caller's variable. A wrong view type
     * therefore fails with ClassCastException at the caller's assignment, not inside this method.
     */
    protected <T extends View> T findView(int resId) {

        return (T) findViewById(resId);
    }

    protected <T extends View> T findChildView(View parent, int resId) {
        return (T)parent.findViewById(resId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is applied after the default back handling has finished the activity.
        overridePendingTransition(R.anim.anim_exit_t, R.anim.anim_exit);
    }
}
