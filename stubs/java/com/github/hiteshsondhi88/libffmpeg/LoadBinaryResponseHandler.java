// Stand-in for com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler (hiteshsondhi88's
// FFmpegAndroid, whose Android binaries can't run on the JVM): a load handler that ignores every
// call it does not override.
package com.github.hiteshsondhi88.libffmpeg;

public abstract class LoadBinaryResponseHandler implements FFmpegLoadBinaryResponseHandler {

    @Override
    public void onFailure() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
