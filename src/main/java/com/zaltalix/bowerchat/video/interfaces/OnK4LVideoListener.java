package com.zaltalix.bowerchat.video.interfaces;

/**
 * Told by the VideoTrimmer whether its VideoView could open the video.
 */
public interface OnK4LVideoListener {

    void onVideoPrepared();

    void onVideoNotSupported();
}
