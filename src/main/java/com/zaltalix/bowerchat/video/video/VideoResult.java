package com.zaltalix.bowerchat.video.video;

/**
 * The file to send after a conversion, and whether it is the converted one (success) or the
 * untouched original (the conversion failed).
 */
public class VideoResult {

    public String path;
    public boolean success;
}
