/*
 * Playback controls that MediaPlayerEngine implements and PlayerManager drives through its engine.
 */
package com.elmevia.player;

public interface PlayerEngine {
    public void start();

    public void pause();

    public void stop();

    public void reset();

    public boolean isPlaying();
}
