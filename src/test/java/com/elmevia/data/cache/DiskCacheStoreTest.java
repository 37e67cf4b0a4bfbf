package com.elmevia.data.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A string put in the disk cache is written whole when its entry is committed, so the cache keeps
 * to its size.
 */
public class DiskCacheStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void stringPastTheSizeEvictsTheOldest() throws Exception {
        DiskCacheStore cache = new DiskCacheStore(folder.newFolder(), 10);
        cache.putString("a", "12345678");
        cache.putString("b", "abcdefgh");
        assertNull(cache.getString("a"));
        assertEquals("abcdefgh", cache.getString("b"));
    }
}
