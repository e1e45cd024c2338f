package com.ValleVo.home.radio;

/**
 * The playing position in seconds, posted by MyService over EventBus for the seek bar.
 */
public class PlaybackProgressEvent {

    /**
     * Final, so a posted event reaches every subscriber unchanged.
     */
    private final int progress;

    public PlaybackProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
