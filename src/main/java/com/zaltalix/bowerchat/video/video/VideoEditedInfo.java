package com.zaltalix.bowerchat.video.video;

/**
 * What to convert: the source file, the range the user kept (in milliseconds from the start of the
 * video) and the file to write.
 */
public class VideoEditedInfo {

    public String originalPath;
    public long startTime;
    public long endTime;
    public String outPath;
}
