package com.elmevia.player.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Mp3ParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A file of frames with the given header bytes 2-4 and sizes, "Xing" at xingAt in the first. */
    private float duration(int xingAt, int[][] frames) throws Exception {
        int length = 0;
        for (int[] f : frames) {
            length += f[3];
        }
        byte[] b = new byte[length];
        int at = 0;
        for (int[] f : frames) {
            b[at] = (byte) 0xFF;
            b[at + 1] = (byte) f[0];
            b[at + 2] = (byte) f[1];
            b[at + 3] = (byte) f[2];
            at += f[3];
        }
        System.arraycopy("Xing".getBytes("US-ASCII"), 0, b, xingAt, 4);
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b);
        }
        return new Mp3Parser(file.getPath(), length).estimateDuration(length);
    }

    @Test
    public void vbrFilesAreTimedByTheirFrames() throws Exception {
        // MPEG 1 layer III stereo, 128 kbit/s, 44100 Hz, padded: 418-byte frames of 1152 samples.
        int[] padded = {0xFB, 0x92, 0x00, 418};
        assertEquals(5 * 1152 / 44.1f, duration(4 + 32, new int[][]{padded, padded, padded, padded, padded}), 1f);

        // MPEG 2 layer III mono, 22050 Hz: a 64 kbit/s first frame (208 bytes), then 32 kbit/s
        // frames (104 bytes), 576 samples each.
        int[] first = {0xF3, 0x80, 0xC0, 208};
        int[] next = {0xF3, 0x40, 0xC0, 104};
        assertEquals(10 * 576 / 22.05f, duration(4 + 9, new int[][]{first, next, next, next, next, next, next, next, next, next}), 1f);
    }

    @Test
    public void missingFileGivesNoDurationAndIsNotCreated() {
        File missing = new File(tmp.getRoot(), "missing.mp3");

        assertEquals(-1f, new Mp3Parser(missing.getPath(), 1000).estimateDuration(1000), 0f);
        assertFalse(missing.exists());
    }
}
