package com.zaltalix.bowerchat.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.zaltalix.bowerchat.BroadcastDetailActivity;
import com.zaltalix.bowerchat.GroupDetailActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.UserDetailActivity;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.utils.Connectivity;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Longest side, in pixels, of an image sent in a chat.
     */
    private static final int SENT_IMAGE_SIZE = 1280;

    /**
     * File types that can be sent as files; the chat shows an icon for each.
     */
    private static final String[] SUPPORTED_FILES = {"pdf", "doc", "docx", "ppt", "pptx", "xls", "xlsx"};

    public static boolean isOnline(Context context) {
        return Connectivity.isConnected(context);
    }

    public static void showNoInternetMessage(Context context) {
        showToast(context.getResources().getString(R.string.no_internet_connections), context);
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * The local file name of a profile or group picture in bower_images_profiles: the server's
     * image name (or the last part of its URL) with the extension ".png", the pictures being saved
     * as PNG. For example "profile/1469_42.jpg" gives "1469_42.png". A null image gives "".
     */
    public static String getImageName(String image) {
        if (image == null) {
            return "";
        }
        String name = image.substring(image.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name + ".png";
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * The time of a message made on this phone: epoch milliseconds as text.
     */
    public static String getCurrentTimeInFormate() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * A server time "yyyy-MM-dd HH:mm:ss" (in the phone's time zone, which the server was given at
     * registration) as epoch milliseconds text. Milliseconds are returned as they are. A time that
     * cannot be read gives the current time.
     */
    public static String convertDateIntoMilli(String serverTime) {
        if (serverTime != null && serverTime.matches("\\d+")) {
            return serverTime;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return String.valueOf(format.parse(serverTime).getTime());
        } catch (ParseException | NullPointerException e) {
            AppLog.LogE(TAG, "convertDateIntoMilli", "unreadable time :: " + serverTime);
            return getCurrentTimeInFormate();
        }
    }

    /**
     * "dd/MM/yyyy" from the tokens of a Date.toString() text ("EEE MMM dd HH:mm:ss zzz yyyy"):
     * month name at 1, day at 2, year at 5.
     */
    public static String dateConvert(String[] parts) {
        String day = parts[2];
        String year = parts[5];
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        String month = null;
        for (int i = 0; i < months.length; i++) {
            if (months[i].equals(parts[1])) {
                month = (i < 9 ? "0" : "") + (i + 1);
            }
        }
        if (day.length() == 1) {
            day = "0" + day;
        }
        return day + "/" + month + "/" + year;
    }

    /**
     * A file size for display, e.g. "512 B", "12.5 KB", "3.0 MB".
     */
    public static String fileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        double value = size / 1024.0;
        String[] units = {"KB", "MB", "GB"};
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value = value / 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * The bitmap as a JPEG in Base64, the form the server takes image uploads in.
     */
    public static String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap decodeBase64(String input) {
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap getBitmapFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The bitmap scaled down, keeping its proportions, so that its longer side is at most
     * maxSize. A smaller bitmap is returned as it is.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return image;
        }
        float ratio = (float) width / (float) height;
        if (ratio > 1) {
            width = maxSize;
            height = Math.round(maxSize / ratio);
        } else {
            height = maxSize;
            width = Math.round(maxSize * ratio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * A copy of the image with the logo drawn over its bottom right corner.
     */
    public static Bitmap overlay(Bitmap image, Bitmap logo) {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(image, 0, 0, null);
        canvas.drawBitmap(logo, image.getWidth() - logo.getWidth(), image.getHeight() - logo.getHeight(), null);
        return result;
    }

    /**
     * Writes the image at sourcePath to destination as a JPEG, its longer side at most
     * SENT_IMAGE_SIZE.
     */
    public static void compressImageToLocation(String sourcePath, Context context, String destination) throws IOException {
        Bitmap bitmap = decodeSampledBitmap(sourcePath, SENT_IMAGE_SIZE);
        if (bitmap == null) {
            throw new IOException("cannot read image " + sourcePath);
        }
        bitmap = getResizedBitmap(bitmap, SENT_IMAGE_SIZE);
        FileOutputStream out = new FileOutputStream(destination);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        AppLog.Log(TAG, "compressImageToLocation", destination);
    }

    /**
     * Decodes the image at path, skipping pixels (by a power of two) while both sides stay at
     * least maxSize.
     */
    private static Bitmap decodeSampledBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxSize && options.outHeight / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Creates the app's folders under BowerChat on the external storage.
     */
    public static void controlFoldercreate() {
        String[] folders = {Constant.FOLDER_IMAGE_IN, Constant.FOLDER_IMAGE_OUT, Constant.FOLDER_IMAGE_EDIT,
                Constant.FOLDER_IMAGE_PROFILES, Constant.FOLDER_IMAGE_WALLPAPER, Constant.FOLDER_FILE_IN,
                Constant.FOLDER_FILE_OUT, Constant.FOLDER_VIDEO, Constant.FOLDER_VIDEO_OUT,
                Constant.FOLDER_VIDEO_TEMP, Constant.FOLDER_SOUND};
        for (String folder : folders) {
            File dir = new File(Constant.rootPath + folder);
            if (!dir.exists() && !dir.mkdirs()) {
                AppLog.LogE(TAG, "controlFoldercreate", "cannot create " + dir.getPath());
            }
        }
    }

    public static void copyFile(File source, File destination) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            copy(in, destination);
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, File destination) throws IOException {
        OutputStream out = new FileOutputStream(destination);
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            out.close();
        }
    }

    /**
     * The file path behind a URI: the path of a file URI (or of a plain path), the stored file
     * of a content URI (its DATA column). Null when the URI has no file behind it.
     */
    public static String getRealPathFromURI2(String uriString, Context context) {
        Uri uri = Uri.parse(uriString);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return uriString;
        }
        if ("file".equals(scheme)) {
            return uri.getPath();
        }
        if (!"content".equals(scheme)) {
            return null;
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            AppLog.LogE(TAG, "getRealPathFromURI2", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        AppLog.Log(TAG, "getRealPathFromURI2", uriString + " -> " + path);
        return path;
    }

    public static String getRealPathFromURI(Uri uri, Context context) {
        return getRealPathFromURI2(uri.toString(), context);
    }

    /**
     * The path of a picked file. A document with no file on the phone (a cloud file such as a
     * Google Drive one) is copied to localPathPrefix + its name, and "<GOOGLEDRIVE>," + the copy's
     * path is returned. "" when it cannot be read.
     */
    public static String getPath(Context context, Uri uri, String localPathPrefix) {
        String path = getRealPathFromURI2(uri.toString(), context);
        if (path != null && new File(path).exists()) {
            return path;
        }
        String name = uri.getLastPathSegment();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            AppLog.LogE(TAG, "getPath", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name != null) {
            name = new File(name).getName();
        }
        File copy = new File(localPathPrefix + name);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return "";
            }
            try {
                copy.getParentFile().mkdirs();
                copy(in, copy);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            AppLog.LogE(TAG, "getPath", e.getMessage());
            return "";
        }
        return "<GOOGLEDRIVE>," + copy.getPath();
    }

    /**
     * Whether the file is of a type that can be sent as a file (pdf, doc, docx, ppt, pptx, xls,
     * xlsx).
     */
    public static boolean checkFile(String path, Context context) {
        if (path == null) {
            return false;
        }
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (String supported : SUPPORTED_FILES) {
            if (supported.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the picked picture as a JPEG in bower_images_wallpaper and returns the saved file's
     * path, the wallpaper setting (the chat screen shows a path ending ".jpg" as its background).
     * "" when the picture cannot be read or saved.
     */
    public static String setWallpaper(String picturePath, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Bitmap bitmap = picturePath == null ? null
                : decodeSampledBitmap(picturePath, Math.max(metrics.widthPixels, metrics.heightPixels));
        if (bitmap == null) {
            AppLog.LogE(TAG, "setWallpaper", "cannot read " + picturePath);
            return "";
        }
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + Constant.ROOT_FOLDER_NAME
                + File.separator + Constant.FOLDER_IMAGE_WALLPAPER);
        dir.mkdirs();
        File wallpaper = new File(dir, "wallpaper_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(wallpaper);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            AppLog.LogE(TAG, "setWallpaper", e.getMessage());
            return "";
        }
        return wallpaper.getPath();
    }

    /**
     * The text with Turkish letters replaced by their plain Latin ones (ç→c, ğ→g, ı→i, İ→I, ö→o,
     * ş→s, ü→u), for file names.
     */
    public static String changeTurtoEng(String text) {
        String turkish = "\u00e7\u00c7\u011f\u011e\u0131\u0130\u00f6\u00d6\u015f\u015e\u00fc\u00dc";
        String latin = "cCgGiIoOsSuU";
        StringBuilder result = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            int index = turkish.indexOf(c);
            result.append(index >= 0 ? latin.charAt(index) : c);
        }
        return result.toString();
    }

    /**
     * Opens the detail screen of a user, a broadcast list (a group whose image names "broadcast")
     * or a group.
     */
    public static void openFriendDetail(Activity activity, UserDetail userDetail) {
        Intent intent;
        if (!userDetail.isGroup()) {
            intent = new Intent(activity, UserDetailActivity.class);
        } else if (userDetail.getImage().contains("broadcast")) {
            intent = new Intent(activity, BroadcastDetailActivity.class);
        } else {
            intent = new Intent(activity, GroupDetailActivity.class);
        }
        intent.putExtra("friend_detail", userDetail);
        activity.startActivity(intent);
    }

    /**
     * The chat row of a message model, not stored in Realm.
     */
    public static Message realmMessagestoMessage(MessageModel model) {
        Message message = new Message();
        message.setId(model.getId());
        message.setMessage(model.getMessage());
        message.setMessage_id(model.getMessageId());
        message.setTemp_message_id(model.getTempMsgID());
        message.setMessage_type(model.getMessageType());
        message.setUser_id(model.getUserID());
        message.setFriend_id(model.getFriendId());
        message.setWho_id(model.getWho());
        message.setGroup_id(model.getGroup_id());
        message.setSender_user_id(model.getSenderUserId());
        message.setDisplay_name(model.getDisplayName());
        message.setTime(model.getTime());
        message.setDelivery_time(model.getTime());
        message.setStatus(model.getMessageStatus());
        message.setDelivered_time(model.getDelivered_time());
        message.setSeen_time(model.getSeen_time());
        message.setBroadcastMessage(Boolean.valueOf(model.getIsBroadcastMessage()));
        message.setFavourite(model.isFavourite());
        message.setForwarding(model.isForwarding());
        message.setSupported_video(model.isSupported_video());
        return message;
    }

    /**
     * The model of a chat row, to hand a message on to another chat.
     */
    public static MessageModel realmToMessageModelForForwardMessages(Message message) {
        MessageModel model = new MessageModel();
        model.setId(message.getId());
        model.setMessage(message.getMessage());
        model.setMessageId(message.getMessage_id());
        model.setTempMsgID(message.getTemp_message_id());
        model.setMessageType(message.getMessage_type());
        model.setUserID(message.getUser_id());
        model.setFriendId(message.getFriend_id());
        model.setWho(message.getWho_id());
        model.setGroup_id(message.getGroup_id());
        model.setSenderUserId(message.getSender_user_id());
        model.setDisplayNane(message.getDisplay_name());
        model.setTime(message.getTime());
        model.setMessageStatus(message.getStatus());
        model.setDelivered_time(message.getDelivered_time());
        model.setSeen_time(message.getSeen_time());
        model.setIsBroadcastMessage(message.isBroadcastMessage() ? "true" : "false");
        model.setFavourite(message.isFavourite());
        model.setForwarding(message.isForwarding());
        model.setSupported_video(message.isSupported_video());
        return model;
    }

    /**
     * A message or creation time (epoch milliseconds text, or Date.toString() text) in
     * milliseconds; 0 when there is none or it cannot be read.
     */
    private static long timeInMillis(String time) {
        if (time == null) {
            return 0;
        }
        if (time.matches("\\d+")) {
            return Long.parseLong(time);
        }
        try {
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Chats with the latest message (or, for a group without messages, the latest creation)
     * first.
     */
    public static class CustomComparator implements Comparator<UserDetail> {
        @Override
        public int compare(UserDetail first, UserDetail second) {
            return Long.compare(timeInMillis(second.getMessageTime()), timeInMillis(first.getMessageTime()));
        }
    }

    /** Closes c, if there is one, ignoring an error on closing. */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /** A separate copy of the model, made through its Parcelable form. */
    public static MessageModel copyModel(MessageModel model) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(model, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(MessageModel.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Messages in the order they were made on this phone: by local message id.
     */
    public static class localMsgIdComparator implements Comparator<MessageModel> {
        @Override
        public int compare(MessageModel first, MessageModel second) {
            return Integer.compare(first.getId(), second.getId());
        }
    }
}
