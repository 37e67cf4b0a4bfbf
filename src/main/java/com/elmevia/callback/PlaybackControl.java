/*
 * Ringtone player contract: tracks are given by URL with an int time and can be played, queued,
 * cached or saved, stepped through, toggled and released.
 */
package com.elmevia.callback;

/**
 * Control the playback of ringtones
 */

public interface PlaybackControl {
    void play();
    void playTrack(String url,int time);
    void pause();
    void stop();
    String getCurrentUrl();
    String getCurrentName();
    void queueTrack(String url,int time);
    void next();
    void previous();
    void toggle();
    void cacheTrack(String url,int time);
    void saveTrack(String url,int time);
    void release();
    boolean isEnabled(boolean flag);
}
