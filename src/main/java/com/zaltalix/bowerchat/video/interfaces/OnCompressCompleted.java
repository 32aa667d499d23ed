package com.zaltalix.bowerchat.video.interfaces;

import com.zaltalix.bowerchat.video.video.VideoResult;

/**
 * Told by MediaController.convertVideo how the conversion ended.
 */
public interface OnCompressCompleted {

    void onSuccessConvert(VideoResult result);

    void onFailConvert(VideoResult result);
}
