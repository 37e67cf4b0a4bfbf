package com.elmevia.util;

import android.content.Context;

import com.elmevia.player.PlayerManager;

/**
 * App-wide resources to free when the application ends: the shared player.
 */
public class ResourceManager {
    private static ResourceManager instance;

    private ResourceManager() {
    }

    public static synchronized ResourceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public void release() {
        PlayerManager.getInstance().reset();
    }
}
