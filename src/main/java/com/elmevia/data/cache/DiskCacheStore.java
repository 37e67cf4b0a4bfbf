/*
 * Stores strings as files in a size-bounded LRU disk cache: each constructor opens a DiskLruCache
 * in the given directory, putString writes a value through an editor and commits it, and getString
 * reads it back from a snapshot, both at value index 0. If opening fails, the cache field stays
 * null, and reads, writes, size and clear then give null, a printed exception, zero, or nothing.
 */
package com.elmevia.data.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.elmevia.data.cache.lru.DiskLruCache;
import com.elmevia.util.IoUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基于LRU算法缓存机制的文件缓存
 */

public class DiskCacheStore implements CacheStore {
    private final static int APP_VERSION = 1;
    private final static int VALUE_COUNT = 1;
    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes; the product fits in int before it is widened to long.
     */
    private final static long MAX_SIZE = 200 * 1024 * 1024; // 200M byte

    private DiskLruCache lruCache;

    public DiskCacheStore(File dir) {
        openCache(dir, APP_VERSION, VALUE_COUNT, MAX_SIZE);
    }

    public DiskCacheStore(File dir, long max_size) {
        openCache(dir, APP_VERSION, VALUE_COUNT, max_size);
    }

    public DiskCacheStore(File dir, int valueCount, long max_size) {
        openCache(dir, APP_VERSION, valueCount, max_size);
    }

    public DiskCacheStore(File dir, int appVersion, int valueCount, long max_size) {
        openCache(dir, appVersion, valueCount, max_size);
    }

    /**
     * Assigns the field as a side effect; an IOException is only printed, which leaves lruCache
     * null.
     */
    private DiskLruCache openCache(File dir, int appVersion, int valueCount, long max_size) {
        try {
            lruCache = DiskLruCache.open(dir, appVersion, valueCount, max_size);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lruCache;
    }

    @Override
    public void putString(String key, String value) {
        BufferedWriter bufferedWriter = null;
        OutputStream out = null;
        try {
            // A null cache or a null editor makes the next call throw NullPointerException, which
            // the catch turns into a printed trace with nothing written.
            DiskLruCache.Editor lruCacheEditor = lruCache.edit(key);
            // 下标指定是 0，后面 get()方法的下标也是 0
            out = lruCacheEditor.newOutputStream(0);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(out));
            bufferedWriter.write(value);
            // Flush before commit so every buffered character has reached the entry's stream when
            // the edit is published.
            bufferedWriter.flush();
            lruCacheEditor.commit();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        } finally {
            // Closing runs whether or not commit was reached; the writer is closed first because
            // it wraps out.
            IoUtil.close(bufferedWriter);
            IoUtil.close(out);
        }
    }

    @Override
    public void putBytes(String key, byte[] value) {

    }

    @Override
    public void putJsonArray(String key, JSONArray jsonArray) {

    }

    @Override
    public void putJsonObject(String key, JSONObject jsonObject) {

    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {

    }

    @Override
    public void putDrawable(String key, Drawable drawable) {

    }

    @Override
    public void putSerializable(String key, Serializable object) {

    }

    @Override
    public String getString(String key) {
        String value = "";

        try {
            // An unopened cache or a null snapshot throws NullPointerException here, so any
            // failure returns null rather than the empty-string start value.
            DiskLruCache.Snapshot snapshot = lruCache.get(key);
            value = snapshot.getString(0); // 读取指定下标的缓存
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            value = null;
        }

        return value;
    }

    @Override
    public byte[] getBytes(String key) {
        return new byte[0];
    }

    @Override
    public JSONObject getJsonObject(String key) {
        return null;
    }

    @Override
    public JSONArray getJsonArray(String key) {
        return null;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return null;
    }

    @Override
    public Drawable getDrawable(String key) {
        return null;
    }

    @Override
    public <T> T getObject(String key) {
        return null;
    }

    @Override
    public long getSize() {
        if (lruCache != null) {
            return lruCache.size();
        }
        return 0;
    }

    /**
     * Delegates removal to the LRU cache's delete; IO errors are only printed.
     */
    public void clear() {
        try {
            if (lruCache != null) {
                lruCache.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
