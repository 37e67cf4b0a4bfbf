/*
 * Writes a minimal PCM WAV file to a temporary folder (a 44-byte header, then a data chunk) and
 * checks that WavParser estimates its duration as data size divided by byte rate.
 */
package com.elmevia.player.audio;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WavParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wavDurationComesFromByteRateAndDataChunk() throws Exception {
        int byteRate = 16000;
        // This is two seconds of audio: 32000 data bytes at 16000 bytes per second, so the
        // expected duration is 32000 / 16000 = 2.0.
        int dataSize = 2 * byteRate;
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        // The 16-byte fmt chunk holds format 1, one channel, 8000 Hz, the byte rate, block align 2
        // and 16 bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(byteRate).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataSize);
        File f = tmp.newFile("a.wav");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }

        WavParser parser = new WavParser(f.getPath(), f.length());

        assertEquals(2.0f, parser.estimateDuration(f.length()), 0.001f);
    }
}
