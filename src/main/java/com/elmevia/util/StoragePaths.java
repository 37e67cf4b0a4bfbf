package com.elmevia.util;

import android.os.Environment;

import java.io.File;

/**
 * Scratch folder of the recorder; each take overwrites the last.
 */
public class StoragePaths {
    /**
     * Ends with a separator; set by init.
     */
    public static String recordDir;

    public static void init() {
        recordDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "BoxRing" + File.separator + "temp" + File.separator;
        new File(recordDir).mkdirs();
    }
}
