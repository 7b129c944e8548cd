package com.dalvezo.media;

/**
 * Playback contract that FdrPlayer subclasses implement. Implementations define the unit of
 * seekTo's progress.
 */
public interface PlayerAdapter {
    void prepare();
    void play();
    void pause();
    void reset();
    void seekTo(long progress);
    boolean isPlaying();
    void release();
}
