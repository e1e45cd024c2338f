/*
 * The two states playback can be in: playing or paused.
 */
package com.ValleVo.home.radio;

public enum PlaybackStatus {
    PLAYING,
    PAUSED
}
