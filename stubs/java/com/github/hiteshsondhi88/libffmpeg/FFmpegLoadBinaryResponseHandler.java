// Stand-in for com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler
// (hiteshsondhi88's FFmpegAndroid, whose Android binaries can't run on the JVM): told whether the
// ffmpeg binary can be run.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler extends ResponseHandler {

    void onFailure();

    void onSuccess();
}
