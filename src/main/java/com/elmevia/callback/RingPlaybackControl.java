/*
 * Playback control that can also clear its queue and play a RingEntity directly.
 */
package com.elmevia.callback;

import com.elmevia.data.entity.RingEntity;

public interface RingPlaybackControl extends PlaybackControl{
    void clearQueue();
    void playRing(RingEntity ring);
}
