/*
 * Streams a decoded sound's 16-bit samples to an AudioTrack from a background writer thread.
 * start() turns samples into little-endian bytes from startSample to the end. pause(), stop() and
 * seekTo() each halt the thread and then move startSample. The current position is startSample
 * plus the track's playback head. Completion is reported only when the writer runs out of samples,
 * not when it is halted.
 */
package com.elmevia.diy;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.nio.ShortBuffer;

/**
 * Plays a SoundFile's samples through an AudioTrack from a writer thread. Positions are in
 * milliseconds from the start of the file. The completion listener is called on the main thread.
 */
public class AudioPlayer {

    public interface OnCompletionListener {
        void onCompletion();
    }

    private final ShortBuffer samples;
    private final int sampleRate;
    private final int channels;
    private final int numSamples;
    private final int bufferSize;
    private final AudioTrack audioTrack;
    /**
     * Completion is posted here so the listener always runs on the main thread rather than on the
     * writer thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnCompletionListener listener;
    private Thread playThread;
    /**
     * Written by halt() on the caller's thread and read by the writer loop, hence volatile.
     */
    private volatile boolean keepPlaying;
    /**
     * Tells a pause apart from a stop, so that stop() still resets startSample while the track is
     * not playing.
     */
    private boolean paused;
    /**
     * The sample (per channel) that the track's playback head counts from.
     */
    private int startSample;

    public AudioPlayer(SoundFile soundFile) {
        samples = soundFile.getSamples();
        sampleRate = soundFile.getSampleRate();
        channels = soundFile.getChannels();
        numSamples = soundFile.getNumSamples();
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer holds at least 100 ms of 16-bit audio, for example 44100 / 10 * 2 channels *
        // 2 bytes = 17640 bytes, unless the platform minimum is larger.
        bufferSize = Math.max(minSize, sampleRate / 10 * channels * 2);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public boolean isPaused() {
        return paused;
    }

    public void start() {
        // A second start while playing is ignored, so only one writer thread runs at a time.
        if (isPlaying()) {
            return;
        }
        paused = false;
        keepPlaying = true;
        // Flushing drops any bytes left from an earlier run before playback resumes at
        // startSample.
        audioTrack.flush();
        audioTrack.play();
        playThread = new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                // Sample indices are per channel, but the buffer is interleaved, so both bounds
                // are multiplied by the channel count.
                int position = startSample * channels;
                int end = numSamples * channels;
                while (keepPlaying && position < end) {
                    // Each short takes two bytes, so a full buffer holds buffer.length / 2 values;
                    // the last chunk is cut to what remains.
                    int count = Math.min(buffer.length / 2, end - position);
                    for (int i = 0; i < count; i++) {
                        short value = samples.get(position + i);
                        // Low byte first, the byte order the track expects for PCM 16-bit.
                        buffer[2 * i] = (byte) value;
                        buffer[2 * i + 1] = (byte) (value >> 8);
                    }
                    audioTrack.write(buffer, 0, count * 2);
                    position += count;
                }
                // Still true only when the loop ended by reaching the end, so halting never fires
                // the completion listener.
                if (keepPlaying) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onCompletion();
                            }
                        }
                    });
                }
            }
        };
        playThread.start();
    }

    public void pause() {
        if (isPlaying()) {
            // The playback head counts frames played since play(), so adding startSample gives the
            // absolute sample.
            int position = startSample + audioTrack.getPlaybackHeadPosition();
            halt();
            // Clamped so a head that runs past the data cannot move the resume point beyond the
            // file.
            startSample = Math.min(position, numSamples);
            paused = true;
        }
    }

    public void stop() {
        if (isPlaying() || paused) {
            halt();
            startSample = 0;
            paused = false;
        }
    }

    public void release() {
        // Stopping joins the writer thread before the track is released, so nothing writes to a
        // released track.
        stop();
        audioTrack.release();
    }

    public void seekTo(int ms) {
        boolean wasPlaying = isPlaying();
        if (wasPlaying) {
            halt();
        }
        // Milliseconds are turned into samples in long arithmetic, for example 1500 ms at 44100 Hz
        // is 66150, then clamped to 0..numSamples.
        startSample = (int) Math.min(numSamples, Math.max(0L, (long) ms * sampleRate / 1000));
        // Only a playing player restarts; a paused or stopped one just keeps the new startSample
        // for its next start().
        if (wasPlaying) {
            start();
        }
    }

    public int getCurrentPosition() {
        int position = startSample;
        if (isPlaying()) {
            position += audioTrack.getPlaybackHeadPosition();
        }
        // For example, 66150 samples at 44100 Hz gives 1500 ms; long arithmetic keeps position *
        // 1000 from overflowing int.
        return (int) ((long) position * 1000 / sampleRate);
    }

    /**
     * Stops the track, which also unblocks a pending write, and waits for the writer thread.
     */
    private void halt() {
        // The flag is cleared before the stop, so once the pending write returns the loop exits
        // instead of writing again.
        keepPlaying = false;
        audioTrack.stop();
        // The thread is null when start() was never called or halt() already ran, so repeated
        // halts are harmless.
        if (playThread != null) {
            try {
                playThread.join();
            } catch (InterruptedException ignored) {
            }
            playThread = null;
        }
    }
}
