// Stand-in for com.github.hiteshsondhi88.libffmpeg.ResponseHandler (hiteshsondhi88's
// FFmpegAndroid, whose Android binaries can't run on the JVM): the calls every handler gets at the
// start and at the end of its work.
package com.github.hiteshsondhi88.libffmpeg;

public interface ResponseHandler {

    void onStart();

    void onFinish();
}
