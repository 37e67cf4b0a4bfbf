/*
 * Callbacks for loading a ring: start, byte progress, prepared, error and completion, fired by
 * MediaPlayerEngine.
 */
package com.elmevia.player;

import com.elmevia.data.entity.RingEntity;

public interface BufferListener {
    void onStart();

    void onProgress(long bufferedSize, long totalFileSize);

    void onPrepared(RingEntity ringEntity);

    void onError(Throwable throwable);

    void onComplete(RingEntity ringEntity);
}
