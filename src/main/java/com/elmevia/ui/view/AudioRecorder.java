/*
 * Writes microphone audio as a WAV file and draws a scrolling peak meter on a WaveSurfaceView
 * while doing so. start() begins recording on the AudioRecord and launches a thread that runs
 * record(); record() writes a placeholder header, appends each buffer as little-endian shorts,
 * then goes back and writes the header again with the real data size. isRecording is shared
 * between the calling thread and that thread: stop() clears it, waits for the thread, and stops
 * the AudioRecord.
 */
package com.elmevia.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;

/**
 * Records 16-bit PCM from an AudioRecord into dirPath + fileName + ".wav" on its own thread,
 * drawing the peak of each read around centerY on the WaveSurfaceView. stop() finishes the file
 * and stops the AudioRecord without releasing it, so the same one can record again; release()
 * releases it. The callback gets what 0 when the file is written, -1 when writing failed.
 */
public class AudioRecorder {
    /**
     * Horizontal pixels between two peak lines.
     */
    private static final int STEP = 3;
    /**
     * Vertical middle of the meter, which also sets its scale: a full-scale peak reaches about
     * centerY away from it.
     */
    public int centerY;
    /**
     * Volatile because the recording thread reads it while stop() clears it from another thread.
     */
    public volatile boolean isRecording;
    private AudioRecord audioRecord;
    private Thread recordThread;

    public void start(final AudioRecord rec, final int bufferSize, final WaveSurfaceView view, String fileName,
                      String dirPath, final Handler.Callback cb) {
        audioRecord = rec;
        // The path is built by plain concatenation, so dirPath needs its trailing separator.
        new File(dirPath).mkdirs();
        final File file = new File(dirPath + fileName + ".wav");
        // Set before the thread starts, so the loop does not exit before its first read.
        isRecording = true;
        rec.startRecording();
        recordThread = new Thread() {
            @Override
            public void run() {
                Message message = Message.obtain();
                // The callback is called on the recording thread, not the caller's, once the file
                // is finished or has failed.
                message.what = record(rec, bufferSize, view, file);
                if (cb != null) {
                    cb.handleMessage(message);
                }
            }
        };
        recordThread.start();
    }

    private int record(AudioRecord rec, int bufferSize, WaveSurfaceView view, File file) {
        // bufferSize is counted in bytes and each sample takes two; for example, 3528 bytes gives
        // 1764 shorts, and at least one.
        short[] buffer = new short[Math.max(1, bufferSize / 2)];
        ByteBuffer bytes = ByteBuffer.allocate(buffer.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        LinkedList<Integer> peaks = new LinkedList<>();
        try {
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            try {
                out.setLength(0);
                // The header is written with a data size of 0 because the real size is known only
                // once the loop ends.
                out.write(header(rec, 0));
                long dataSize = 0;
                while (isRecording) {
                    int count = rec.read(buffer, 0, buffer.length);
                    // A negative read ends the recording; the bytes written so far are still
                    // finished with a header.
                    if (count < 0) {
                        break;
                    }
                    bytes.clear();
                    int peak = 0;
                    for (int i = 0; i < count; i++) {
                        bytes.putShort(buffer[i]);
                        // Widened to int before abs, so -32768 gives 32768.
                        peak = Math.max(peak, Math.abs((int) buffer[i]));
                    }
                    out.write(bytes.array(), 0, count * 2);
                    // Example: 1764 samples read add 3528 bytes.
                    dataSize += count * 2;
                    if (count > 0) {
                        draw(view, peaks, peak);
                    }
                }
                out.seek(0);
                // Overwrites the placeholder with the sizes of everything written.
                out.write(header(rec, dataSize));
            } finally {
                out.close();
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static byte[] header(AudioRecord rec, long dataSize) {
        int channels = rec.getChannelCount();
        int rate = rec.getSampleRate();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // A standard 44-byte RIFF/WAVE header for 16-bit PCM; the RIFF size is the 36 remaining
        // header bytes plus the data.
        header.put(new byte[]{'R', 'I', 'F', 'F'}).putInt((int) (36 + dataSize)).put(new byte[]{'W', 'A', 'V', 'E'});
        header.put(new byte[]{'f', 'm', 't', ' '}).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        header.put(new byte[]{'d', 'a', 't', 'a'}).putInt((int) dataSize);
        return header.array();
    }

    /**
     * The newest peak is drawn at the right edge and older ones move left, one STEP per read.
     */
    private void draw(WaveSurfaceView view, LinkedList<Integer> peaks, int peak) {
        peaks.addLast(peak);
        // Only as many peaks as fit the width are kept; for example, a width of 300 keeps 101.
        while (peaks.size() > view.getWidth() / STEP + 1) {
            peaks.removeFirst();
        }
        SurfaceHolder holder = view.getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            // A surface that is not ready yields no canvas, and the frame is skipped while its
            // peak stays in the list.
            return;
        }
        canvas.drawColor(WaveSurfaceView.BACKGROUND);
        Paint paint = new Paint();
        paint.setColor(WaveSurfaceView.WAVE);
        // Example: 101 peaks at width 300 start at x = -3, so the oldest line falls just off the
        // left edge and the newest is at 297.
        int x = view.getWidth() - peaks.size() * STEP;
        for (int value : peaks) {
            // Example: with centerY 100 and a peak of 16384, half is 51, giving a line from 49 to
            // 151; silence still draws a 2-pixel line.
            float half = 1 + (float) value * centerY / 32768;
            canvas.drawLine(x, centerY - half, x, centerY + half, paint);
            x += STEP;
        }
        holder.unlockCanvasAndPost(canvas);
    }

    public void stop() {
        isRecording = false;
        if (recordThread != null) {
            try {
                // The join lets the final header and the callback finish before stop() returns and
                // the AudioRecord is stopped.
                recordThread.join();
            } catch (InterruptedException ignored) {
            }
            recordThread = null;
        }
        audioRecord.stop();
    }

    public void release() {
        // After this, the same AudioRecord cannot be passed to start() again.
        audioRecord.release();
    }
}
