// Stand-in for com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler
// (hiteshsondhi88's FFmpegAndroid, whose Android binaries can't run on the JVM): gets each output
// line of a running command, then its whole output on success or failure.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler extends ResponseHandler {

    void onSuccess(String message);

    void onProgress(String message);

    void onFailure(String message);
}
