/*
 * Builds each saved-audio folder path once, when the class loads, under the BoxRing directory on
 * external storage. No folder is created here.
 */
package com.elmevia.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the saved DIY audio, with no trailing separator.
 */
public class AudioFileTypes {

    public static class Folders {
        /**
         * ROOT ends with a separator, so each folder path is ROOT plus a bare name.
         */
        private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "BoxRing" + File.separator;
        public static final String RECORD_DIR = ROOT + "record";
        public static final String CUT_DIR = ROOT + "cut";
        public static final String WAV_DIR = ROOT + "wav";
        public static final String MP3_DIR = ROOT + "mp3";
        public static final String SAVED_WAV_DIR = ROOT + "savedwav";
    }
}
