/*
 * Callbacks for playback events; MediaPlayerEngine fires them and PlayerManager relays them
 * onward.
 */
package com.elmevia.player;

import com.elmevia.data.entity.RingEntity;

public interface PlayListener {
    void onStart();

    void onPrepared(RingEntity ringEntity);

    void onError(Throwable throwable);

    void onStop();

    void onReset();

    void onComplete();
}
