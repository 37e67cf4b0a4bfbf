/*
 * Singleton front for a string key-value cache: put and get hash each key through AppInfo.hash and
 * hand it to a CacheStore, which is a DiskCacheStore on StorageDirs' cache directory unless
 * setStore replaces it. getSize and clear each open their own DiskCacheStore on the current cache
 * directory, so they act on disk whichever store is set.
 */
package com.elmevia.data.cache;

import com.elmevia.util.AppInfo;
import com.elmevia.util.Logger;

import java.io.File;

/**
 * 缓存管理类
 */
public class CacheManager {
    private static CacheManager instance;
    private CacheStore store;

    private CacheManager() {
        store = new DiskCacheStore(new File(StorageDirs.getInstance().getCacheDir()));
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    public void setStore(CacheStore store) {
        this.store = store;
    }

    /**
     * Changes the shared root folder used by later directory lookups; the store opened in the
     * constructor keeps the directory it already has.
     */
    public CacheManager setCacheDir(String dirName) {
        StorageDirs.getInstance().setRootFolder(dirName);
        return instance;
    }

    public void put(String key, String value) {
        Logger.e("==put==" + key + "  " + encodeKey(key));
        store.putString(encodeKey(key), value);
    }

    public String get(String key) {
        Logger.e("==get==" + key + "  " + encodeKey(key));
        return store.getString(encodeKey(key));
    }

    public long getSize() {
        return new DiskCacheStore(new File(StorageDirs.getInstance().getCacheDir())).getSize();
    }

    public void clear() {
        new DiskCacheStore(new File(StorageDirs.getInstance().getCacheDir())).clear();
    }

    /**
     * Hashes the key's bytes in the platform default charset; put and get both go through here, so
     * they agree on the stored key.
     */
    public String encodeKey(String key) {
        return AppInfo.hash(key.getBytes());
    }
}
