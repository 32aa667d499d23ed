/*
 * Holds the server endpoint addresses, image bases and local image folders as shared string
 * constants. The endpoint addresses append a script name to BASE_URL. The two local paths are
 * resolved from external storage when the class loads.
 */
package com.zaltalix.bowerchat.internet;

import android.os.Environment;

import java.io.File;

public class Urls {

	/**
	 * Every endpoint below is BASE_URL plus a script name with nothing between them, so this value
	 * must keep its trailing slash. For example, VERSION_CHECK becomes BASE_URL followed directly
	 * by version.php.
	 */
	public static final String BASE_URL = "https://messenger.example/";
    public static final String BASE_IMAGE = "https://messenger.example/images/";
    public static final String BASE_STICKER = "https://messenger.example/images/sticker/";

	public static final String VERSION_CHECK = BASE_URL + "version.php";
	public static final String SEND_MESSAGE = BASE_URL + "message.php";
	public static final String GROUP_MESSAGE = BASE_URL + "message_group.php";
	public static final String UPLOAD_IMAGE = BASE_URL + "upload_image.php";
	public static final String UPLOAD_FILE = BASE_URL + "upload_fil.php";
	public static final String EXIT_GROUP = BASE_URL + "join_unjoin_group_2.php";
	public static final String EDIT_GROUP = BASE_URL + "edit_group_profile.php";
	public static final String REGISTER_USER = BASE_URL + "userregister.php";
	public static final String GROUPLIST = BASE_URL + "grouplist.php";
	public static final String SEND_SMS_TO_CONTACTS = BASE_URL + "send_all_friend.php";
	public static final String CREATE_GROUP = BASE_URL + "create_group.php";
	public static final String GET_GROUP_MEMBER = BASE_URL + "group_member.php";
	public static final String DELETE_ACCOUNT = BASE_URL + "delete_profile.php";
	
	/**
	 * The registration code request and its verification are separate scripts.
	 */
	public static final String GET_REGISTIRATION_CODE = BASE_URL + "get_code.php";
	public static final String VERIFY_USER = BASE_URL + "veryfiedcode.php";

	public static final String DELIVERY_MESSAGE = BASE_URL + "message_delivery.php";
	public static final String DELIVERY_WRITING = BASE_URL + "message_writing.php";
	public static final String UPDATE_CONTACTS = BASE_URL + "friendalllist.php";
	public static final String UPDATE_REG_ID = BASE_URL + "updateregID.php";
	public static final String EDIT_PROFILE = BASE_URL + "edit_profile.php";
	public static final String JOIN_UNJOIN_GROUP = BASE_URL + "join_unjoin_group.php";
	
	public static final String BLOCK_USER = BASE_URL + "block_user.php";
	public static final String BLOCK_CONTROL_USER = BASE_URL + "block_control_user.php";
	
	public static final String LAST_SEEN_ON_OFF = BASE_URL+"setlastseenonoff.php";
	public static final String LAST_SEEN_SET = BASE_URL+"last_seen_set.php";
	public static final String LAST_SEEN_GET = BASE_URL+"last_seen_get.php";
	
	public static final String ONLINE_STATUS_ON_OFF = BASE_URL+"setvisible.php";
	
	public static final String GET_STICKER = BASE_URL+"getstickerlist.php";

	
	/**
	 * Static initialisation evaluates this once, so the storage root is captured at class load and
	 * not re-read later. It produces the storage root, then BowerChat, then bower_images_in,
	 * joined with the platform separator.
	 */
	public static final String BASE_LOCAL_IMAGE_PATH_IN = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "BowerChat"
			+ File.separator + "bower_images_in";
	/**
	 * Same root and folder as the incoming path, ending in bower_images_out instead.
	 */
	public static final String BASE_LOCAL_IMAGE_PATH_OUT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "BowerChat"
			+ File.separator + "bower_images_out";

	/**
	 * Ends with the query key imagesrc= so that callers append the image source value directly to
	 * form a full request.
	 */
	public static final String ROUND_IMAGE = BASE_URL + "circle.php?imagesrc=";
}
