/*
 * String constants: the codes "0", "1" and "2" for the none, Wi-Fi and mobile options, and the
 * preference keys for videos, photos, sounds and files.
 */
package com.zaltalix.bowerchat.utils;

public class DownloadFileEnums {

    public static String NONE = "0";
    public static String WIFI = "1";
    public static String MOBILE = "2";

    public static String VIDEOS = "prefs_data_videos";
    public static String IMAGES = "prefs_data_photos";
    public static String SOUNDS = "prefs_data_sounds";
    public static String FILES = "prefs_data_files";


}
