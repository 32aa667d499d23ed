/*
 * Collects the app-wide constant values: API keys and identifiers, split patterns, storage folder
 * names, and the full paths built on external storage. Nested classes group the string keys for
 * local broadcast actions, preference entries, intent extras, group settings and a pair of
 * coordinates. Other code reads these keys rather than repeating literals; for example, the verify
 * screen filters on MyActions.SMS_RECEIVED and MyPreference stores under the Pref and LastSeenPref
 * keys.
 */
package com.zaltalix.bowerchat.helper;

import android.os.Environment;

import java.io.File;

public class Constant {

    /**
     * 1024 * 30 evaluates to 30720.
     */
    public static final int UPLOAD_SIZE_LIMIT = 1024 * 30;

    // Google project id
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Unlike most of the values here, these three fields are not final, so any code can reassign
     * them at runtime.
     */
    public static String FOURSQUARE_API_KEY = "YOUR_FOURSQUARE_API_KEY";
    public static String FOURSQUARE_API_ID = "YOUR_FOURSQUARE_API_ID";
    public static String FOURSQUARE_API_VERSION = "20150326";

    /**
     * Written as a regular expression in which the escaped question mark matches a literal ?, so
     * the pattern matches the text ?--. For example, splitting a?--b on it gives a and b.
     */
    public static final String HEADER_SPLIT = "\\?--";
    /**
     * Matches the text ?---. A string containing ?--- also contains ?--, so splitting it with
     * HEADER_SPLIT leaves a stray - at the start of the following piece.
     */
    public static final String HEADER_SPLIT_LAT_LONG = "\\?---";
    public static final String ANDROID_DEVICE_TYPE = "0";

    // rootPath = BowerChat

    public static final String ROOT_FOLDER_NAME = "BowerChat";

    public static final String FOLDER_IMAGE_IN = "bower_images_in";
    public static final String FOLDER_IMAGE_OUT = "bower_images_out";
    public static final String FOLDER_IMAGE_EDIT = "bower_images_edit";
    public static final String FOLDER_IMAGE_PROFILES = "bower_images_profiles";
    public static final String FOLDER_IMAGE_WALLPAPER = "bower_images_wallpaper";
    public static final String FOLDER_FILE_IN = "bower_files_in";
    public static final String FOLDER_FILE_OUT = "bower_files_out";
    public static final String FOLDER_VIDEO = "bower_video_in";
    public static final String FOLDER_VIDEO_OUT = "bower_video_out";
    public static final String FOLDER_VIDEO_TEMP = "temp_video_convert";
    public static final String FOLDER_SOUND = "bower_sound";
    public static final String PROFILE_PICTURE = "bower_profiles";
    public static final String STICKER_DIR = "bower_sticker";

    /**
     * Evaluated once, when the class is loaded. Like every path below, it ends with a separator so
     * a file name can be appended directly.
     */
    public static final String rootPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat"+ File.separator;

    /**
     * For an external storage root R this gives R/BowerChat/bower_images_in/. The folder names are
     * spelled out inline, so changing a FOLDER_ constant does not change these paths.
     */
    public static final String imagelocalPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat"+ File.separator + "bower_images_in" + File.separator;
    public static final String imagelocalPathOut = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat"+ File.separator + "bower_images_out" + File.separator;
    public static final String imagelocalPathEdited = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat"+ File.separator + "bower_images_edit" + File.separator;
    
    public static final String videolocalPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat"+ File.separator + "bower_video_in" + File.separator;
    public static final String videolocalPathOut = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat"+ File.separator + "bower_video_out" + File.separator;

    public static final String soundlocalPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat"+ File.separator + "bower_sound" + File.separator;

    public static final String filelocalPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat"+ File.separator + "bower_files_in" + File.separator;
    public static final String filelocalOutPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat"+ File.separator + "bower_files_out" + File.separator;

    /**
     * Built from the same text as FOLDER_IMAGE_PROFILES, giving
     * R/BowerChat/bower_images_profiles/.
     */
    public static final String ENVIRONMENT_IMAGE_PROFILES = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat"+ File.separator + "bower_images_profiles" + File.separator;

    /**
     * Action strings for intents. They are matched exactly by IntentFilter, so a sender and its
     * receiver must use the same constant.
     */
    public static final class MyActions {

        public static final String MESSAGE_PROGRESS = "message_progress";
        public static final String SEND_MESSAGE = "send_message";

        public static final String MESSAGE_INSERT = "message_insert";
        public static final String MESSAGE_UPDATE = "message_update";
        public static final String MESSAGE_DELETE = "message_delete";
        public static final String MESSAGE_WRITING = "message_writing";
        public static final String UNREAD_MESSAGE = "unread_message";
        public static final String MESSAGE_ERROR = "message_error";
        public static final String CONTACT_LIST_UPDATE = "contact_list_updated";
        public static final String XMPP_LAST_SEEN = "xmpp_last_seen";
        /**
         * The verify screen listens for this action and reads a verify_code extra from it.
         */
        public static final String SMS_RECEIVED = "sms_received";
    }

    public static final class Params {

        public static final String email = "email";
    }

    public static final class LastSeenPref {
        public static final String HIDE_LAST_SEEN = "hide_last_seen";
        public static final String HIDE_ONLINE_STATUS = "hide_online_status";
    }

    /**
     * Keys in the default SharedPreferences. The verify screen clears the step flags directly,
     * while MyPreference reads them and stores the user fields.
     */
    public static final class Pref {

        /**
         * Each registration step has its own boolean key. Readers in MyPreference treat a missing
         * key as false.
         */
        public static final String REGISTER_STEP_ZERO  = "register_zero";
        public static final String REGISTER_STEP_ONE = "register_one";
        public static final String REGISTER_STEP_TWO = "register_two";
        public static final String REGISTER_STEP_THREE = "register_three";
        public static final String GCM_ID = "gcm_id";

        public static final String USER_NAME = "user_name";
        public static final String USER_IMAGE = "user_image";
        public static final String USER_ID = "user_id";
        public static final String USER_STATUS = "user_status";
        public static final String USER_EMAIL = "user_email";
        public static final String USER_CODE = "user_code";
        public static final String USER_PHONE_NO = "phone_no";
        public static final String USER_PHONE_CODE = "phone_code";

    }

    /**
     * Keys for values passed between screens as intent extras.
     */
    public static final class Extra {

        public static final String USER_LIST = "user_list";
        public static final String SHARE_PATHS = "share_paths";
        public static final String MESSAGE_TYPE = "message_type_share";
        public static final String LOCAL_PATH = "local_image_path";
        public static final String IMAGE = "image";
        public static final String IMAGE_URL = "image_url";
        public static final String NAME = "NAME";
        public static final String GROUP_IMAGE1 = "image1";
        public static final String GROUP_IMAGE2 = "image2";
        public static final String FRIEND_DETAIL = "friend_detail";
        public static final String BITMAP = "bitmap";
        public static final String VIDEO_SUPPORTED = "video_supported";
        public static final String VIDEO_PATH = "video_path";
        public static final String CODES = "codes";
    }

    /**
     * GroupPref names a preference; the other three strings are setting values stored under it.
     */
    public static final class GroupPrefs {
        public static final String GroupPref = "group_pref";
        public static final String only_the_admin_can_send_messages = "only_the_admin_can_send_messages";
        public static final String anyone_can_send_messages = "anyone_can_send_messages";
        public static final String messages_can_be_sent_only_admin = "messages_can_be_sent_only_admin";
    }

    /**
     * Coordinates kept as strings, not numbers.
     */
    public static final class Location {

        public static final String TEMP_LATITUDE = "38.423734";
        public static final String TEMP_LONGITUDE = "27.142826";
    }

}
