/*
 * Parses the flags into input and output paths, start, duration, rate, channel count and codec,
 * refuses any command lacking an input, an output, pcm_alaw or one channel, then converts: it
 * scans the input's RIFF chunks for format and data, averages each frame's channels into one
 * array, interpolates between neighbouring frames at each output instant, encodes each sample with
 * linearToAlaw, and writes a 46-byte header followed by one byte per sample. FFmpeg itself takes
 * many input formats, codecs and channel counts; this class returns 1 for every other command.
 */
package ffmpeg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the FFmpeg command runner (native FFmpeg cannot run on this host). It carries out
 * the one command the app builds, ReaudioActivity.buildFfmpegCommand, given as its arguments:
 * "-i IN -vn -ss S -t T -ar RATE -ac CHANNELS -ab BITRATE -acodec pcm_alaw OUT -map 0:0".
 * It reads IN (a 16-bit PCM WAV file), keeps T seconds from S, mixes to CHANNELS (1) and resamples
 * to RATE by linear interpolation, and writes OUT as an A-law WAV file. -vn, -ab and -map change
 * nothing for a WAV audio input and output. Returns 0 on success, 1 on failure, as FFmpeg's exit
 * code.
 */
public class FFmpeg {

    public static int execute(String[] args) {
        String in = null;
        String out = null;
        String codec = null;
        double start = 0;
        double duration = -1;
        int rate = 0;
        int outChannels = 0;
        try {
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                if (arg.equals("-vn")) {
                    continue;
                } else if (!arg.startsWith("-")) {
                    out = arg;
                    continue;
                }
                String value = args[++i];
                if (arg.equals("-i")) {
                    in = value;
                } else if (arg.equals("-ss")) {
                    start = Double.parseDouble(value);
                } else if (arg.equals("-t")) {
                    duration = Double.parseDouble(value);
                } else if (arg.equals("-ar")) {
                    rate = Integer.parseInt(value);
                } else if (arg.equals("-ac")) {
                    outChannels = Integer.parseInt(value);
                } else if (arg.equals("-acodec")) {
                    codec = value;
                }
            }
            if (in == null || out == null || !"pcm_alaw".equals(codec) || outChannels != 1) {
                System.err.println("ffmpeg stand-in: unsupported command");
                return 1;
            }
            convert(in, out, start, duration, rate);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    private static void convert(String in, String out, double start, double duration, int outRate) throws IOException {
        RandomAccessFile file = new RandomAccessFile(in, "r");
        byte[] bytes = new byte[(int) file.length()];
        file.readFully(bytes);
        file.close();
        ByteBuffer wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        wav.position(12);
        int channels = 0;
        int inRate = 0;
        int bits = 0;
        int dataStart = -1;
        int dataSize = 0;
        while (wav.remaining() >= 8 && dataStart < 0) {
            String id = new String(bytes, wav.position(), 4, "US-ASCII");
            wav.getInt();
            int size = (int) Math.min(wav.getInt() & 0xffffffffL, wav.remaining());
            if (id.equals("fmt ")) {
                wav.getShort();
                channels = wav.getShort();
                inRate = wav.getInt();
                wav.position(wav.position() + 6);
                bits = wav.getShort();
                wav.position(wav.position() + size - 16);
            } else if (id.equals("data")) {
                dataStart = wav.position();
                dataSize = size;
            } else {
                wav.position(Math.min(wav.position() + size + (size & 1), wav.limit()));
            }
        }
        if (dataStart < 0 || bits != 16 || channels < 1) {
            throw new IOException(in + ": not a 16-bit PCM WAV file");
        }
        int inFrames = dataSize / 2 / channels;
        double[] mono = new double[inFrames];
        for (int f = 0; f < inFrames; f++) {
            double sum = 0;
            for (int c = 0; c < channels; c++) {
                sum += wav.getShort(dataStart + (f * channels + c) * 2);
            }
            mono[f] = sum / channels;
        }
        double end = duration < 0 ? inFrames / (double) inRate : Math.min(start + duration, inFrames / (double) inRate);
        int count = (int) Math.max(0, Math.round((end - start) * outRate));
        byte[] alaw = new byte[count];
        for (int i = 0; i < count; i++) {
            double pos = (start + i / (double) outRate) * inRate;
            int index = Math.min((int) pos, inFrames - 1);
            double next = index + 1 < inFrames ? mono[index + 1] : mono[index];
            alaw[i] = linearToAlaw((int) Math.round(mono[index] + (next - mono[index]) * (pos - index)));
        }
        ByteBuffer header = ByteBuffer.allocate(46).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII")).putInt(38 + count).put("WAVE".getBytes("US-ASCII"));
        header.put("fmt ".getBytes("US-ASCII")).putInt(18).putShort((short) 6).putShort((short) 1)
                .putInt(outRate).putInt(outRate).putShort((short) 1).putShort((short) 8).putShort((short) 0);
        header.put("data".getBytes("US-ASCII")).putInt(count);
        new File(out).getAbsoluteFile().getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        try {
            stream.write(header.array());
            stream.write(alaw);
        } finally {
            stream.close();
        }
    }

    /**
     * G.711 A-law from 16-bit linear.
     */
    private static byte linearToAlaw(int pcm) {
        int value = pcm >> 3;
        int mask;
        if (value >= 0) {
            mask = 0xd5;
        } else {
            mask = 0x55;
            value = -value - 1;
        }
        int segment = 0;
        while (segment < 8 && value > (0x20 << segment) - 1) {
            segment++;
        }
        if (segment >= 8) {
            return (byte) (0x7f ^ mask);
        }
        int alaw = segment << 4;
        alaw |= segment < 2 ? (value >> 1) & 0x0f : (value >> segment) & 0x0f;
        return (byte) (alaw ^ mask);
    }
}
