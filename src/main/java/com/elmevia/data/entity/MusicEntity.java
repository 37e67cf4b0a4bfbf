/*
 * Holds one local track whose song, singer and path are fixed by the constructor; only the play
 * state can change afterwards, through setState.
 */
package com.elmevia.data.entity;

/**
 * A piece of local music: song, singer, file path and play state ("1" = playing).
 */
public class MusicEntity {
    private String song;
    private String singer;
    private String path;
    /**
     * Stays null until setState is called, since the constructor leaves it unset.
     */
    private String state;

    public MusicEntity(String song, String singer, String path) {
        this.song = song;
        this.singer = singer;
        this.path = path;
    }

    public String getSong() {
        return song;
    }

    public String getSinger() {
        return singer;
    }

    public String getPath() {
        return path;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
