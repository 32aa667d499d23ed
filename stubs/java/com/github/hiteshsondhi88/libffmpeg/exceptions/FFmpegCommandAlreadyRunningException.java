// Stand-in for com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException
// (hiteshsondhi88's FFmpegAndroid, whose Android binaries can't run on the JVM): execute was called
// while an earlier command still runs.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
