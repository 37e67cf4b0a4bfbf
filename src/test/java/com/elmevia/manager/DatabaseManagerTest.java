package com.elmevia.manager;

import static org.junit.Assert.assertEquals;

import com.elmevia.ApplicationContext;
import com.elmevia.data.db.RingDevOpenHelper;
import com.elmevia.data.db.dao.DaoMaster;
import com.elmevia.data.db.dao.RingEntityDao;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.player.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The play url cache: a ring saved as PlayerManager saves it (the last save wins) gives its url to
 * PlayerManager.play for a ring of the same ringid, and is found by its springid, as RingListTask
 * looks it up, in the database file itself.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void savedPlayUrlIsFoundAgainByRingidAndSpringid() {
        RingEntity saved = new RingEntity();
        saved.setRingid("r1");
        saved.setSpringid("600927020000");
        saved.setName("Rain");
        saved.setPlayUrl("http://127.0.0.1:9/r1-old.mp3");
        DatabaseManager.getInstance().getDaoSession(false).getRingEntityDao().insertOrReplace(saved);
        saved.setPlayUrl("http://127.0.0.1:9/r1.mp3");
        DatabaseManager.getInstance().getDaoSession(false).getRingEntityDao().insertOrReplace(saved);

        RingEntity ring = new RingEntity();
        ring.setRingid("r1");
        PlayerManager.getInstance().play(ring);
        assertEquals("http://127.0.0.1:9/r1.mp3", ring.getPlayUrl());

        RingEntityDao fromFile = new DaoMaster(new RingDevOpenHelper(ApplicationContext.getContext(), "boxring_db")
                .getReadableDb()).newSession().getRingEntityDao();
        List<RingEntity> bySpringid = fromFile.queryBuilder()
                .where(RingEntityDao.Properties.Springid.eq("600927020000")).list();
        assertEquals(1, bySpringid.size());
        assertEquals("r1", bySpringid.get(0).getRingid());
        assertEquals("Rain", bySpringid.get(0).getName());
        assertEquals("http://127.0.0.1:9/r1.mp3", bySpringid.get(0).getPlayUrl());
    }
}
