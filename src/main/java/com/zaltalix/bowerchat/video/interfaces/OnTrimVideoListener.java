package com.zaltalix.bowerchat.video.interfaces;

import com.zaltalix.bowerchat.video.video.VideoEditedInfo;

/**
 * Told by the VideoTrimmer what the user did: the range chosen to send, a cancel, or an error.
 */
public interface OnTrimVideoListener {

    void getResult(VideoEditedInfo info);

    void cancelAction();

    void onError(String message);
}
