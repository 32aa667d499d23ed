// Stand-in for com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler (hiteshsondhi88's
// FFmpegAndroid, whose Android binaries can't run on the JVM): an execute handler that ignores
// every call it does not override.
package com.github.hiteshsondhi88.libffmpeg;

public abstract class ExecuteBinaryResponseHandler implements FFmpegExecuteResponseHandler {

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
