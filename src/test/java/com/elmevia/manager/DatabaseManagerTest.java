package com.elmevia.manager;

import static org.junit.Assert.assertEquals;

import com.elmevia.ApplicationContext;
import com.elmevia.data.db.RingDevOpenHelper;
import com.elmevia.data.db.dao.DaoHelpers;
import com.elmevia.data.db.dao.RingEntityDao;
import com.elmevia.data.entity.RingEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The play url cache: a ring saved as PlayerManager saves it is found by its ringid and by its
 * springid, as PlayerManager and RingListTask look it up, also from the database file itself.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void savedRingIsReadBackByRingidAndSpringid() {
        RingEntity ring = new RingEntity();
        ring.setRingid("r1");
        ring.setSpringid("600927020000");
        ring.setName("Rain");
        ring.setPlayUrl("http://127.0.0.1/r1.mp3");
        DatabaseManager.getInstance().getDaoSession(false).getRingEntityDao().insertOrReplace(ring);
        ring.setPlayUrl("/storage/r1.mp3");
        DatabaseManager.getInstance().getDaoSession(false).getRingEntityDao().insertOrReplace(ring);

        List<RingEntity> byRingid = DatabaseManager.getInstance().getDaoSession(true).getRingEntityDao()
                .queryBuilder().where(RingEntityDao.Properties.Ringid.eq("r1")).list();
        assertEquals(1, byRingid.size());
        assertEquals("/storage/r1.mp3", byRingid.get(0).getPlayUrl());

        RingEntityDao fromFile = new DaoHelpers(new RingDevOpenHelper(ApplicationContext.getContext(), "boxring_db")
                .getReadableDb()).newSession().getRingEntityDao();
        List<RingEntity> bySpringid = fromFile.queryBuilder()
                .where(RingEntityDao.Properties.Springid.eq("600927020000")).list();
        assertEquals(1, bySpringid.size());
        assertEquals("r1", bySpringid.get(0).getRingid());
        assertEquals("Rain", bySpringid.get(0).getName());
        assertEquals("/storage/r1.mp3", bySpringid.get(0).getPlayUrl());
    }
}
