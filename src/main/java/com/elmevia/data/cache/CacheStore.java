/*
 * Contract for a keyed cache of strings, bytes, JSON, images and serializable objects, plus a
 * whole-cache clear and a size query; callers such as CacheManager choose an implementation and
 * address every entry by a string key.
 */
package com.elmevia.data.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public interface CacheStore {
    void clear();

    void putString(String key, String value);

    void putBytes(String key, byte[] value);

    void putJsonArray(String key, JSONArray jsonArray);

    void putJsonObject(String key, JSONObject jsonObject);

    void putBitmap(String key, Bitmap bitmap);

    void putDrawable(String key, Drawable drawable);

    void putSerializable(String key, Serializable object);

    String getString(String key);

    byte[] getBytes(String key);

    JSONObject getJsonObject(String key);

    JSONArray getJsonArray(String key);

    Bitmap getBitmap(String key);

    Drawable getDrawable(String key);

    <T> T getObject(String key);

    long getSize();
}
