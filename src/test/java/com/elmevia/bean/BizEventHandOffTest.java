package com.elmevia.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elmevia.data.entity.UserEntity;
import com.elmevia.manager.UserStateManager;
import com.elmevia.ui.activity.BaseActivity;
import com.elmevia.ui.activity.ChangeMobileActivity;
import com.elmevia.ui.activity.OpenBizActivity;
import com.elmevia.ui.activity.PersonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The event OpenBizActivity posts when it leaves reaches the upgrade screen that started it, which
 * moves a user who is not VIP on to the profile page.
 */
@RunWith(RobolectricTestRunner.class)
public class BizEventHandOffTest {

    @Test
    public void upgradeScreenReactsToTheBusinessPageEvent() {
        UserEntity user = new UserEntity();
        user.setUid("u1");
        user.setMobile("13012345678");
        UserStateManager.getInstance().setUser(user);
        UserStateManager.getInstance().setOrderState(null);
        Intent upgrade = new Intent(RuntimeEnvironment.getApplication(), ChangeMobileActivity.class)
                .putExtra(BaseActivity.EXTRA_TYPE, 2);
        ChangeMobileActivity changeMobile = Robolectric.buildActivity(ChangeMobileActivity.class, upgrade).setup().get();

        // As the upgrade screen does for a verified number of an operator other than 0: bind, page 7.
        OpenBizActivity.start(changeMobile, "13012345678", 0, 7);
        Intent openBiz = shadowOf(changeMobile).getNextStartedActivity();
        OpenBizActivity openBizActivity = Robolectric.buildActivity(OpenBizActivity.class, openBiz).setup().get();
        openBizActivity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(changeMobile).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra(BaseActivity.EXTRA_TYPE, 0));
        assertTrue(changeMobile.isFinishing());
    }
}
