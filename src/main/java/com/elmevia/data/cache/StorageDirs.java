/*
 * Resolves per-type storage directories as path strings that end in a separator. When external
 * storage is mounted read-write, the path sits under a changeable root folder on external storage
 * and is created on demand; otherwise it is a subfolder of the app's internal cache directory. The
 * root folder is static, so setRootFolder affects every later lookup, including CacheManager's
 * cache directory.
 */
package com.elmevia.data.cache;

import android.os.Environment;

import com.elmevia.util.ToastUtil;

import java.io.File;

/**
 * 文件夹管理类
 */

public class StorageDirs {

    private final static String APP_FOLDER = "BoxRing";
    /**
     * Starts as APP_FOLDER; it is shared by all lookups and replaced by setRootFolder.
     */
    private static String rootFolder = APP_FOLDER;

    private final static String CACHE_DIR_NAME = "cache";
    private final static String IMAGE_DIR_NAME = "image";
    private final static String DOWNLOAD_DIR_NAME = "download";
    private final static String LOGO_DIR_NAME = "logo";
    private final static String APK_DIR_NAME = "apk";
    private final static String MUSIC_DIR_NAME = "music";


    private static StorageDirs instance;

    /**
     * Writes the current static value back to itself, so construction never changes the root.
     */
    private StorageDirs(String rootFolder) {
        StorageDirs.rootFolder = rootFolder;
    }

    public static StorageDirs getInstance() {
        if (instance == null) {
            synchronized (StorageDirs.class) {
                if (instance == null) {
                    instance = new StorageDirs(rootFolder);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the singleton so calls can chain; paths already handed out keep the old root.
     */
    public StorageDirs setRootFolder(String rootFolder) {
        StorageDirs.rootFolder = rootFolder;
        return instance;
    }

    public String getMusicDir() {
        String dir = null;
        if (isExternalMounted()) {
            dir = externalDir(MUSIC_DIR_NAME);
        } else {
            dir = internalDir(MUSIC_DIR_NAME);
        }
        return dir;
    }

    public String getApkDir() {
        String dir = null;
        if (isExternalMounted()) {
            dir = externalDir(APK_DIR_NAME);
        } else {
            dir = internalDir(APK_DIR_NAME);
        }
        return dir;
    }

    public String getLogoDir() {
        String dir = null;
        if (isExternalMounted()) {
            dir = externalDir(LOGO_DIR_NAME);
        } else {
            dir = internalDir(LOGO_DIR_NAME);
        }
        return dir;
    }

    public String getCacheDir() {
        String dir = null;
        if (isExternalMounted()) {
            dir = externalDir(CACHE_DIR_NAME);
        } else {
            dir = internalDir(CACHE_DIR_NAME);
        }
        return dir;
    }

    public String getDownloadDir() {
        String dir = null;
        if (isExternalMounted()) {
            dir = externalDir(DOWNLOAD_DIR_NAME);
        } else {
            dir = internalDir(DOWNLOAD_DIR_NAME);
        }
        return dir;
    }

    public String getImageDir() {
        String dir = null;
        if (isExternalMounted()) {
            dir = externalDir(IMAGE_DIR_NAME);
        } else {
            dir = internalDir(IMAGE_DIR_NAME);
        }
        return dir;
    }

    /**
     * Built without creating the folder, so callers get the path whether or not it exists.
     * Example: type "logo" gives <app cache dir>/logo/.
     */
    private String internalDir(String type) {// /data/data/{package-name}/cache/{type}/
        return ToastUtil.getContext().getCacheDir().getAbsolutePath() + File.separator + type + File.separator;
    }

    /**
     * Example: root "R" and type "music" give <external storage>/R/music/; if the folder cannot be
     * created, the result is an empty string.
     */
    private String externalDir(String type) {// /sdcard/{folder}/{type}/
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + rootFolder + File.separator + type + File.separator;
        if (ensureDir(path)) {
            return path;
        }
        return "";
    }

    /**
     * A plain file already at the path is not a directory, so mkdirs returns false and the caller
     * gets an empty path.
     */
    private boolean ensureDir(String dirPath) {
        File file = new File(dirPath);
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        return file.mkdirs();
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only or removed card falls back to internal storage.
     */
    private boolean isExternalMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
