/*
 * Loads an audio file fully into memory as interleaved shorts and derives a gain per 20 ms frame.
 * create() peeks at the first 12 bytes to choose readWav for RIFF/WAVE files or decode, which runs
 * MediaExtractor and MediaCodec, for anything else. Either reader fills sampleRate, channels,
 * numSamples and samples, and computeGains() must run after that, since it uses all four. The
 * result serves AudioPlayer for playback, WaveformView for drawing and writeWAVFile for saving a
 * cut. A progress listener can cancel either reader, in which case create returns null.
 */
package com.elmevia.diy;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * An audio file decoded to 16-bit PCM (channels interleaved) with one gain per 20 ms frame for the
 * waveform. WAV files (PCM 8/16-bit and A-law, which the recorder and the save command write) are
 * read here whatever their name ends with; other files go through the platform's decoder.
 */
public class SoundFile {
    /**
     * At 44100 Hz this gives 882 samples per channel in each frame.
     */
    private static final int FRAMES_PER_SECOND = 50;

    public interface ProgressListener {
        /**
         * Returns false to cancel the decoding; create then returns null.
         */
        boolean reportProgress(double fractionComplete);
    }

    private int sampleRate;
    private int channels;
    private int numSamples;
    /**
     * Interleaved by channel; numSamples is this length divided by channels, rounded down.
     */
    private short[] samples;
    private int samplesPerFrame;
    private int numFrames;
    private int[] frameGains;

    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        // Directories and missing paths both fail here, before any reader is chosen.
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        SoundFile soundFile = new SoundFile();
        byte[] head = new byte[12];
        InputStream in = new FileInputStream(file);
        // A file shorter than 12 bytes fails the header check and goes to the platform decoder.
        int n = in.read(head);
        in.close();
        // Bytes 0-3 must read RIFF and bytes 8-11 WAVE; the RIFF size in bytes 4-7 is not checked.
        boolean wav = n == 12 && new String(head, 0, 4, "US-ASCII").equals("RIFF")
                && new String(head, 8, 4, "US-ASCII").equals("WAVE");
        boolean done = wav ? soundFile.readWav(file, listener) : soundFile.decode(path, listener);
        if (!done) {
            return null;
        }
        soundFile.computeGains();
        return soundFile;
    }

    private boolean readWav(File file, ProgressListener listener) throws IOException {
        // The whole file is read into one array; its length is cast to int.
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        int read = 0;
        // A single read may return fewer bytes than asked, so reading repeats until the array is
        // full or the stream ends.
        while (read < bytes.length) {
            int n = in.read(bytes, read, bytes.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        in.close();
        // Only the bytes actually read are wrapped, so a file that turns out shorter than its
        // reported length is not read past its end.
        ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, read).order(ByteOrder.LITTLE_ENDIAN);
        // The 12-byte RIFF header is skipped; each chunk that follows is a 4-byte id and a 4-byte
        // size, then its body.
        buffer.position(12);
        int format = 0;
        int bits = 0;
        while (buffer.remaining() >= 8) {
            // The id is read straight from the array, and getInt below then moves the buffer past
            // it.
            String id = new String(bytes, buffer.position(), 4, "US-ASCII");
            buffer.getInt();
            // The size is read unsigned and cut to the bytes left, so a truncated chunk cannot
            // push reads past the end.
            int size = (int) Math.min(buffer.getInt() & 0xffffffffL, buffer.remaining());
            int start = buffer.position();
            if (id.equals("fmt ")) {
                // After the format tag, channels and rate come the 4-byte byte rate and 2-byte
                // block align, which are skipped, then the bits per sample.
                format = buffer.getShort();
                channels = buffer.getShort();
                sampleRate = buffer.getInt();
                buffer.position(buffer.position() + 6);
                bits = buffer.getShort();
            } else if (id.equals("data")) {
                // This only accepts PCM at 8 or 16 bits, or A-law (format 6) at 8 bits; a data
                // chunk seen before any fmt chunk leaves channels at 0 and is rejected.
                if (channels < 1 || sampleRate < 1 || !(format == 1 && (bits == 8 || bits == 16) || format == 6 && bits == 8)) {
                    throw new IOException("unsupported WAV format " + format + ", " + bits + " bits");
                }
                // For example, a 1000-byte data chunk at 16 bits holds 500 shorts; at 8 bits it
                // holds 1000.
                int count = size / (bits / 8);
                samples = new short[count];
                for (int i = 0; i < count; i++) {
                    if (bits == 16) {
                        samples[i] = buffer.getShort();
                    } else if (format == 1) {
                        // 8-bit PCM is unsigned and centred on 128, so 200 becomes 72 << 8 = 18432
                        // and 0 becomes -32768.
                        samples[i] = (short) (((buffer.get() & 0xff) - 128) << 8);
                    } else {
                        samples[i] = alawToLinear(buffer.get());
                    }
                    // Progress is checked every 8192 samples, starting with the first, so
                    // cancelling returns false before the array is filled.
                    if (i % 8192 == 0 && listener != null && !listener.reportProgress((double) i / count)) {
                        return false;
                    }
                }
                numSamples = count / channels;
                return true;
            }
            // Chunks are padded to an even length, so a 17-byte chunk moves the buffer on by 18,
            // but never past the limit.
            buffer.position(Math.min(start + size + (size & 1), buffer.limit()));
        }
        // Reached when the chunks run out without a data chunk.
        throw new IOException("no data in " + file);
    }

    /**
     * G.711 A-law to 16-bit linear.
     */
    private static short alawToLinear(byte value) {
        // The standard stores A-law with alternate bits inverted, so XOR with 0x55 restores them;
        // the mask drops the sign extension.
        int a = (value ^ 0x55) & 0xff;
        // The low four bits are the mantissa, moved up to 16-unit steps.
        int t = (a & 0x0f) << 4;
        // Bits 4 to 6 pick the segment, which sets the exponent.
        int segment = (a & 0x70) >> 4;
        if (segment == 0) {
            // Segment 0 is linear and just adds half a step.
            t += 8;
        } else {
            // Higher segments add the implied leading bit and half a step, then shift; for example
            // a = 0xA5 gives (80 + 264) << 1 = 688.
            t = (t + 0x108) << (segment - 1);
        }
        // Bit 7 set means positive, so 0xA5 decodes to +688.
        return (short) ((a & 0x80) != 0 ? t : -t);
    }

    private boolean decode(String path, ProgressListener listener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        MediaFormat format = null;
        // The first track whose MIME type starts with audio/ is selected, and the loop stops as
        // soon as one is found.
        for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
            }
        }
        if (format == null) {
            extractor.release();
            throw new IOException("no audio track in " + path);
        }
        // These are provisional; the decoder may report a different rate or channel count through
        // a format change below.
        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // With no known duration, progress is never reported and decoding cannot be cancelled.
        long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        try {
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    // The timeout is 10000 microseconds, so each pass waits at most 10 ms for an
                    // input buffer.
                    int index = codec.dequeueInputBuffer(10000);
                    if (index >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(index), 0);
                        // A negative size means the extractor has no more data; an empty
                        // end-of-stream buffer tells the codec to flush.
                        if (size < 0) {
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            long time = extractor.getSampleTime();
                            codec.queueInputBuffer(index, 0, size, time, 0);
                            extractor.advance();
                            // Progress is the sample time over the duration; returning false still
                            // releases the codec and extractor in finally.
                            if (listener != null && durationUs > 0 && !listener.reportProgress((double) time / durationUs)) {
                                return false;
                            }
                        }
                    }
                }
                // Output is drained on every pass, including after the input ends, until a buffer
                // carries the end-of-stream flag.
                int index = codec.dequeueOutputBuffer(info, 10000);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    channels = codec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    sampleRate = codec.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
                } else if (index >= 0) {
                    ByteBuffer out = codec.getOutputBuffer(index);
                    // Only the valid region, info.size bytes from info.offset, is copied before
                    // the buffer goes back to the codec.
                    byte[] chunk = new byte[info.size];
                    out.position(info.offset);
                    out.get(chunk);
                    pcm.write(chunk, 0, chunk.length);
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            codec.release();
            extractor.release();
        }
        // The decoder's bytes are read as 16-bit samples in the device's native order.
        ShortBuffer decoded = ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.nativeOrder()).asShortBuffer();
        samples = new short[decoded.remaining()];
        decoded.get(samples);
        // The channel count used here is the last one the decoder reported.
        numSamples = samples.length / channels;
        return true;
    }

    /**
     * The gain of a frame is the root mean square of its samples, all channels together.
     */
    private void computeGains() {
        // Floored at 1 so a rate below 50 Hz cannot give zero-length frames.
        samplesPerFrame = Math.max(1, sampleRate / FRAMES_PER_SECOND);
        // Rounds up, so 44100 samples at 882 per frame makes 50 frames and 44101 makes 51.
        numFrames = (numSamples + samplesPerFrame - 1) / samplesPerFrame;
        frameGains = new int[numFrames];
        // Frame bounds are counted in interleaved shorts, so every channel of a frame adds to its
        // gain.
        int perFrame = samplesPerFrame * channels;
        for (int f = 0; f < numFrames; f++) {
            int from = f * perFrame;
            // The last frame may be short and is averaged over only the samples it has.
            int to = Math.min(samples.length, from + perFrame);
            double sum = 0;
            for (int i = from; i < to; i++) {
                sum += (double) samples[i] * samples[i];
            }
            // A frame with no samples gets gain 0 instead of dividing by zero.
            frameGains[f] = to > from ? (int) Math.sqrt(sum / (to - from)) : 0;
        }
    }

    /**
     * Writes the part between startMs and endMs as a 16-bit PCM WAV file.
     */
    public void writeWAVFile(File outFile, int startMs, int endMs) throws IOException {
        // Both ends are clamped to 0..numSamples; for example, 1000 to 3000 ms at 44100 Hz selects
        // samples 44100 to 132300.
        int from = (int) Math.min(numSamples, Math.max(0L, (long) startMs * sampleRate / 1000));
        // The end is never before the start, so a reversed range writes a file with an empty data
        // chunk.
        int to = (int) Math.min(numSamples, Math.max(from, (long) endMs * sampleRate / 1000));
        // For example, 88200 stereo samples take 88200 * 2 * 2 = 352800 bytes.
        int dataSize = (to - from) * channels * 2;
        // A 44-byte header comes first: 12 bytes of RIFF, 24 of fmt and 8 of the data chunk
        // header.
        ByteBuffer out = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes, which is 36 plus the data.
        out.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataSize).put("WAVE".getBytes("US-ASCII"));
        // The fmt chunk is 16 bytes: format 1 (PCM), channels, rate, byte rate, block align and 16
        // bits per sample.
        out.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        out.put("data".getBytes("US-ASCII")).putInt(dataSize);
        // The short view starts at position 44 and keeps the buffer's little-endian order, so the
        // samples follow the header directly.
        out.asShortBuffer().put(samples, from * channels, (to - from) * channels);
        OutputStream stream = new FileOutputStream(outFile);
        try {
            stream.write(out.array());
        } finally {
            stream.close();
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /**
     * Samples per channel.
     */
    public int getNumSamples() {
        return numSamples;
    }

    public ShortBuffer getSamples() {
        // Read-only, so the player cannot change the samples, and each call gets its own position.
        return ShortBuffer.wrap(samples).asReadOnlyBuffer();
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }
}
