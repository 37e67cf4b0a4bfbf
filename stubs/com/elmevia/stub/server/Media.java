package com.elmevia.stub.server;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the media hosts of the app's server: makes the files that the ring play and
 * download urls and the picture urls point at. Rings are short real audio (a WAV tone, or
 * MPEG-1 Layer III frames), pictures are PNGs of one colour taken from their name.
 */
final class Media {

    private Media() {
    }

    /** 8 kHz 8-bit mono PCM WAV: a tone whose pitch follows the name, for the given seconds. */
    static byte[] wav(String name, int seconds) {
        int rate = 8000;
        int n = rate * Math.max(1, seconds);
        double hz = 300 + Math.abs(name.hashCode() % 500);
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + n, 4);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        le(out, 16, 4);
        le(out, 1, 2);          // PCM
        le(out, 1, 2);          // mono
        le(out, rate, 4);
        le(out, rate, 4);       // byte rate
        le(out, 1, 2);          // block align
        le(out, 8, 2);          // bits per sample
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        le(out, n, 4);
        for (int i = 0; i < n; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return out.toByteArray();
    }

    /**
     * MPEG-1 Layer III, 32 kbit/s, 32 kHz, mono: 144-byte frames of 1152 samples each (36 ms),
     * with empty side info, so each frame decodes to silence.
     */
    static byte[] mp3(int seconds) {
        int frames = Math.max(1, seconds) * 32000 / 1152;
        byte[] data = new byte[frames * 144];
        for (int f = 0; f < frames; f++) {
            int o = f * 144;
            data[o] = (byte) 0xFF;
            data[o + 1] = (byte) 0xFB;   // MPEG-1, layer III, no CRC
            data[o + 2] = (byte) 0x18;   // 32 kbit/s, 32 kHz, no padding
            data[o + 3] = (byte) 0xC0;   // mono
        }
        return data;
    }

    /** A w x h PNG of one colour, taken from the name. */
    static byte[] png(String name, int w, int h) {
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            int o = y * (w * 3 + 1);
            for (int x = 0; x < w; x++) {
                raw[o + 1 + x * 3] = (byte) (rgb >> 16);
                raw[o + 2 + x * 3] = (byte) (rgb >> 8);
                raw[o + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89); out.write('P'); out.write('N'); out.write('G');
        out.write(0x0D); out.write(0x0A); out.write(0x1A); out.write(0x0A);
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        be(ihdr, w);
        be(ihdr, h);
        ihdr.write(8);   // bit depth
        ihdr.write(2);   // RGB
        ihdr.write(0);
        ihdr.write(0);
        ihdr.write(0);
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        be(out, data.length);
        byte[] t = type.getBytes();
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        be(out, (int) crc.getValue());
    }

    private static void be(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(v >>> (8 * i));
        }
    }
}
