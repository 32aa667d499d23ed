package com.zaltalix.bowerchat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.zaltalix.bowerchat.adapter.ChatAdapterBroadcastRecycler;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.LocationHelper;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.helper.WallpaperPreview;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.photoselector.photoselector.model.PhotoModel;
import com.zaltalix.bowerchat.photoselector.photoselector.ui.PhotoPreviewActivity;
import com.zaltalix.bowerchat.photoselector.photoselector.util.CommonUtils;
import com.zaltalix.bowerchat.realmObjects.Message;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Sends messages to a broadcast list. Each outgoing item is stored once as the broadcast message
 * and once as a personal message for every member, and each member's last message id is updated.
 */
public class ChatBroadcastActivity extends AppCompatActivity implements View.OnClickListener,
        LocationHelper.MyLocationListener {
    private final String TAG = ChatBroadcastActivity.class.getSimpleName();
    public UserDetail friendDetail;
    public UserDetail myDetail;
    public Realm realm;
    private RecyclerView lvChat;
    List<Message> messages;
    private ProgressDialog pd;
    Bitmap photoBitmap;
    Uri imageUri;
    private SharedPreferences prefs;
    private ChatAdapterBroadcastRecycler mChatAdapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.Log(TAG, "onActivityResult", "*********************ChatActivity resultCode:" + resultCode + "+*********requestCode:" + requestCode
        );

        // The dialog is dismissed for every result, including cancelled ones, before the result
        // code is checked.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // Results other than RESULT_OK are ignored entirely.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 6464:
                    AppLog.Log(TAG, "onActivityResult", "Contact data::" + data.getExtras());
                    break;
                case 102:
                    manageContact(data);
                    break;

                case 101:
                    if (data != null) {
                        final List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                        AppLog.Log(TAG, "onActivityResult", "resim gonderme - onactivityresult girisi");
                        if (photos != null && !photos.isEmpty()) {
                            Handler h = new Handler();
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    MyAsyncTask myAsyncTask = new MyAsyncTask(photos);
                                    myAsyncTask.execute();
                                }
                            };
                            // The Handler is created on the UI thread, so the upload task starts
                            // from the main looper 500 ms later.
                            h.postDelayed(r, 500);
                        }
                    }
                    break;

                case 98:
                    finish();//finishing activity
                    break;
                case 104:
                    prefs = PreferenceManager.getDefaultSharedPreferences(ChatBroadcastActivity.this);
                    String imagePath = prefs.getString("imageUri", "");
                    AppLog.Log(TAG, "onActivityResult", "*************** after camera intent:" + imagePath);
                    // An empty string is the default when no camera image path was stored.
                    if (!imagePath.equals("")) {
                        imageUri = Uri.parse(imagePath);
                        if (imageUri != null) {
                            String filePath = Utils.getRealPathFromURI2(imageUri.toString(), this);
                            resizeBitmap(filePath);
                        }
                    }
                    break;
                case 105:
                    Uri selectedImage = data.getData();
                    String picturePath = Utils.getRealPathFromURI(selectedImage, this);
                    AppLog.Log(TAG, "onActivityResult", "Local Path ::" + picturePath);
                    String wallpaperImageUri = Utils.setWallpaper(picturePath, this);
                    Intent refresh = new Intent(this, WallpaperPreview.class);
                    refresh.putExtra("wallpaper", wallpaperImageUri);
                    refresh.putExtra("friend_detail", friendDetail);
                    startActivity(refresh);
                    finish();
                    break;

                case 106:
                    onBackPressed();
                    break;
                case 107:
                    String path = data.getStringExtra("soundFilePath");
                    AppLog.Log(TAG, "onActivityResult", "********************* Real Sound Path:: " + path);
                    manageSound(path);
                    break;
                case 108:
                    String timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                    // Prefix handed to Utils.getPath: outgoing folder, friend id, "_", a timestamp
                    // in seconds, and "-". The copy methods use milliseconds instead.
                    String localPathIfDocIsInGoogleDrive = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_out" + File.separator + friendDetail.getUserId() + "_" + timestamp + "-";
                    String real_path = Utils.getPath(this, data.getData(), localPathIfDocIsInGoogleDrive);
                    // Paths that contain "onedrive" are rejected with a toast, and nothing is
                    // sent.
                    if (!real_path.contains("onedrive")) {
                        boolean isFileInGoogleDrive = false;
                        // A "<GOOGLEDRIVE>," prefix marks a file fetched to local storage.
                        // Everything after the first comma is rejoined without separators, so
                        // "<GOOGLEDRIVE>,/a/b,c.pdf" becomes "/a/bc.pdf".
                        boolean contains = real_path.contains("<GOOGLEDRIVE>,");
                        if (contains) {
                            isFileInGoogleDrive = true;
                            String[] realPATH = real_path.split(",");
                            real_path = "";
                            for (int i = 1; i < realPATH.length; i++) {
                                real_path = real_path + realPATH[i];
                            }
                        }
                        if (Utils.checkFile(real_path, getApplicationContext())) {
                            manageFile(real_path, isFileInGoogleDrive);
                        } else
                            Toast.makeText(this, getResources().getString(R.string.text_suppoted_files), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(this, getResources().getString(R.string.error_onedrive), Toast.LENGTH_LONG).show();
                    break;
                case 110:
                    new VideoSendTask().execute(data.getStringExtra("video_path"));
                    break;
                case 111:
                    double lat = data.getDoubleExtra("lat", 0);
                    double lon = data.getDoubleExtra("lon", 0);
                    String title = data.getStringExtra("title");
                    String address = data.getStringExtra("address");
                    String msgTxt = "";
                    // With no title and no address the text is "lat,lon". Otherwise the four
                    // fields are joined by the literal backslash-?-- separator, and a missing
                    // title or address is written as "null".
                    if (title == null && address == null) {
                        msgTxt = lat + "," + lon;
                    } else {
                        msgTxt = lat + "\\?--" + lon + "\\?--" + title + "\\?--" + address;
                    }

                    MessageModel model = prepareMessageModelForLocation(msgTxt);
                    if (model != null) {
                        AppLog.Log(TAG, "onActivityResult", "Location MessageId :: " + model.getId());
                        sendMessage(model, model.getTempMsgID());
                    }
                    break;
            }
        }
    }

    /**
     * Keeps database work for videos off the UI thread. manageVideo posts its list update back to
     * the UI thread.
     */
    private class VideoSendTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... path) {
            manageVideo(path[0]);
            return null;
        }
    }

    /**
     * Stores the file message for the broadcast, then a personal copy for each member when
     * friendDetail is a group. It returns the broadcast model, with its id set from the insert.
     */
    MessageModel prepareFileModel(String path, boolean isFileInGoogleDrive) {
        AppLog.Log(TAG, "prepareFileModel", "**************manageFile started***************");
        MessageModel msgModel = new MessageModel();
        msgModel.setMessage(path);
        msgModel.setMessageType(8);
        msgModel.setFriendId(friendDetail.getUserId());
        msgModel.setUserID(myDetail.getUserId());
        if (friendDetail.isGroup()) {
            msgModel.isPersonalMessage = false;
        }

        // Group targets are stored with who 2, and others with who 1.
        msgModel.setWho(friendDetail.isGroup() ? 2 : 1);
        msgModel.setMessageStatus(0);
        msgModel.setTime(Utils.getCurrentTimeInFormate());

        // Gives a temp id from 1000000 to 1999999. The same value goes on the broadcast row and on
        // every member's personal copy.
        int temp_msg_id = new Random().nextInt(1000000) + 1000000;
        msgModel.setTempMsgID(temp_msg_id);

        //insert message to DB
        msgModel.setId(RealmAdapter.insertMessage(msgModel, realm));

        //***********************update user ********************************************
        int userUpdateId = RealmAdapter.updateLastMessageIdForBroadcast(msgModel.getId(), friendDetail.getUserId(), true, realm, this);

        //send for multiple users
        if (friendDetail.isGroup()) {
            List<UserDetail> broadcastMembers = RealmAdapter.getBroadcastMembers(friendDetail.getUserId(), realm);
            // One model is reused for every member, and only the friend id changes per pass. Each
            // insert must therefore take its values from the model at call time.
            MessageModel msgModelBroadcastPersonal = new MessageModel();
            msgModelBroadcastPersonal.setMessageType(8);
            msgModelBroadcastPersonal.setMessage(path);
            msgModelBroadcastPersonal.setIsBroadcastMessage("true");
            msgModelBroadcastPersonal.setUserID(myDetail.getUserId());
            msgModelBroadcastPersonal.setTime(Utils.getCurrentTimeInFormate());
            msgModelBroadcastPersonal.setWho(1);
            msgModelBroadcastPersonal.setMessageId(-98);
            msgModelBroadcastPersonal.isPersonalMessage = true;
            msgModelBroadcastPersonal.setTempMsgID(temp_msg_id);
            msgModelBroadcastPersonal.setMessageStatus(1);
            for (int i = 0; i < broadcastMembers.size(); i++) {
                msgModelBroadcastPersonal.setFriendId(broadcastMembers.get(i).getUserId());
                //set message id and update lastmessage id of user
                int insertId = RealmAdapter.insertBroadcastPersonalMessage(msgModelBroadcastPersonal, realm);
                RealmAdapter.updateLastMessageId(insertId, broadcastMembers.get(i).getUserId(), false, realm);
            }

        }
        if (userUpdateId > 0) {
            AppLog.Log(TAG, "prepareFileModel", "User Update Success");
        } else
            AppLog.Log(TAG, "prepareFileModel", "User Update UnSucess");
        AppLog.Log(TAG, "prepareFileModel", "**************manageFile mDbAdapter close***************");
        return msgModel;
    }

    /**
     * Copies src into bower_files_out under a name built from the friend id, the current time and
     * the cleaned file name. It returns the new path. An existing file with the same name is
     * overwritten.
     */
    public String copy(String src, String[] filenameArray) throws IOException {
        String mBowerChatPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator;
        String FILE_PATH_OUT = mBowerChatPath + "bower_files_out" + File.separator;
        File dir = new File(FILE_PATH_OUT);
        if (!dir.exists()) {
            // mkdir creates only the last folder, so the BowerChat folder must already exist.
            dir.mkdir();
        }
        // The file name must contain at least one dot. Only the last two segments are used, so
        // "a.b.pdf" yields "b" and "pdf", and a name without a dot leaves index -1. The caller's
        // array is changed in place.
        filenameArray[filenameArray.length - 2] = Utils.changeTurtoEng(filenameArray[filenameArray.length - 2]);
        // The result has the form bower_files_out/42_<millis>-report.pdf for friend id 42.
        String dst = FILE_PATH_OUT + String.valueOf(friendDetail.getUserId()) + "_" + String.valueOf(System.currentTimeMillis()) + "-" + filenameArray[filenameArray.length - 2] + "." + filenameArray[filenameArray.length - 1];
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream, which ends the loop.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
        return dst;
    }

    /**
     * Same as the String overload, but reads from a File.
     */
    public String copy(File src, String[] filenameArray) throws IOException {
        String mBowerChatPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator;
        String FILE_PATH_OUT = mBowerChatPath + "bower_files_out" + File.separator;
        File dir = new File(FILE_PATH_OUT);
        if (!dir.exists()) {
            dir.mkdir();
        }
        filenameArray[filenameArray.length - 2] = Utils.changeTurtoEng(filenameArray[filenameArray.length - 2]);
        String dst = FILE_PATH_OUT + String.valueOf(friendDetail.getUserId()) + "_" + String.valueOf(System.currentTimeMillis()) + "-" + filenameArray[filenameArray.length - 2] + "." + filenameArray[filenameArray.length - 1];
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
        return dst;
    }

    private void manageFile(final String path, final boolean isFileInGoogleDrive) {
        if (path == null) {
            Toast.makeText(this, "Dosyaya eri\u00c5\u0178ilemedi, l\u00c3\u00bctfen 'Dosya Y\u00c3\u00b6neticisi' ni kullan\u00c4\u00b1n\u00c4\u00b1z.", Toast.LENGTH_LONG).show();
        } else {
            final Uri data = Uri.fromFile(new File(path));
            final String[] filenameArray = data.getLastPathSegment().split("\\.");
            if (!isFileInGoogleDrive) {

                try {
                    // A failed copy stops the send. The message itself keeps the original path,
                    // not the copy's.
                    copy(path, filenameArray);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            //make message instance
            MessageModel msgModel = prepareFileModel(path, isFileInGoogleDrive);
            if (msgModel != null) {
                Message message = Utils.realmMessagestoMessage(msgModel);
                // Appends at the end of the list and then scrolls to the new last item.
                mChatAdapter.add(message, messages.size(), messages);
                lvChat.scrollToPosition(messages.size() - 1);
            }
        }
    }

    /**
     * Downscales the image at path, or photoBitmap when path is null, applies its orientation, and
     * hands it to the preview screen.
     */
    private void resizeBitmap(final String path) {
        int photoW = 0;
        int photoH = 0;
        int scaleFactor = 1;

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, bmOptions);
            photoW = bmOptions.outWidth;
            photoH = bmOptions.outHeight;
        } else {
            if (photoBitmap == null)
                return;
            photoW = photoBitmap.getWidth();
            photoH = photoBitmap.getHeight();
        }

        // Rounds width/500 to the nearest whole number. A 3000 px wide image gives 6.5, so 6. A
        // 1249 px image gives 3. Anything under 250 px gives 0, which the next line raises to 1.
        scaleFactor = (int) (photoW / 500.0f + 0.5f);
        if (scaleFactor == 0)
            scaleFactor = 1;

        if (path != null) {
            bmOptions.inJustDecodeBounds = false;
            // The decoder treats inSampleSize as a hint and may use a power of two at or below it,
            // so the decoded size can be larger than width/scaleFactor.
            bmOptions.inSampleSize = scaleFactor;
            AppLog.Log(TAG, "resizeBitmap", "from gallery  " + scaleFactor);
            photoBitmap = BitmapFactory.decodeFile(path, bmOptions);
        } else {
            // The in-memory branch divides by the exact factor, so its result can differ in size
            // from the decoded-file branch for the same image.
            photoW = photoW / scaleFactor;
            photoH = photoH / scaleFactor;
            photoBitmap = Bitmap.createScaledBitmap(photoBitmap, photoW, photoH, true);
        }
        try {
            ExifInterface exifReader = new ExifInterface(path);
            // A missing orientation tag reads as 0, which rotateBitmap treats as its default case
            // and returns the bitmap unchanged.
            int static_orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            // rotateBitmap returns null if the rotated copy cannot be created. That null replaces
            // photoBitmap, and the compress call in the thread below then throws inside its catch.
            photoBitmap = rotateBitmap(photoBitmap, static_orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs off the UI thread. It overwrites the file at path with a quality-100 JPEG of
        // photoBitmap, then relaunches the preview with request code 101, so the result comes back
        // through case 101 in onActivityResult.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                    File f = new File(path);
                    // The file is deleted and recreated, so the write always starts from an empty
                    // file.
                    if (f.exists())
                        f.delete();
                    f.createNewFile();
                    FileOutputStream fo = new FileOutputStream(f);
                    fo.write(bytes.toByteArray());
                    fo.close();

                    AppLog.Log(TAG, "resizeBitmap", "***** IMAGE PATH *****");
                    AppLog.Log(TAG, "resizeBitmap", "Path is :: " + f.getAbsolutePath());
                    AppLog.Log(TAG, "resizeBitmap", "***** IMAGE PATH *****");

                    Uri.parse(path);
                    Bundle args = new Bundle();
                    ArrayList<PhotoModel> seletedPhotos = new ArrayList<>();
                    PhotoModel trash = new PhotoModel();
                    trash.setOriginalPath(path);
                    seletedPhotos.add(trash);
                    args.putSerializable("photos", seletedPhotos);
                    CommonUtils.launchActivityForResult(ChatBroadcastActivity.this,
                            PhotoPreviewActivity.class,
                            101,
                            args);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the input bitmap unchanged for ORIENTATION_NORMAL and for unknown values. On success
     * it recycles the input, so callers must use only the returned bitmap. It returns null on
     * failure.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        try {
            Bitmap rotatedBitmap = bitmap;
            Matrix matrix = new Matrix();
            int angleToRotate = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    return rotatedBitmap;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angleToRotate = 90;
                    matrix.setRotate(angleToRotate);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angleToRotate = 180;
                    matrix.setRotate(angleToRotate);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // A rotation of -90 is the same as 270.
                    angleToRotate = -90;
                    matrix.setRotate(angleToRotate);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    // A vertical flip is done as a 180 degree turn followed by a horizontal
                    // mirror.
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    // Transpose and transverse are a quarter turn followed by a horizontal mirror.
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                default:
                    return rotatedBitmap;
            }

            try {
                Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                return bmRotated;
            }
            catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Stores a video message for the broadcast and a personal copy for every member, using a Realm
     * opened on the calling thread.
     */
    MessageModel prepareVideoMessage(String videoPath) {
        // Realm instances are bound to the thread that opened them. This method runs from
        // VideoSendTask, so it opens its own instance instead of using the activity's realm.
        Realm bgRealm = Realm.getDefaultInstance();
        // Marks the friend as a group before anything else, so the isGroup checks below are always
        // true and the message is stored with who set to 2.
        friendDetail.setIsGroup(true);

        MessageModel msgModel = new MessageModel();
        msgModel.setMessage(videoPath);
        msgModel.setMessageType(3);
        msgModel.setFriendId(friendDetail.getUserId());
        msgModel.setUserID(myDetail.getUserId());
        if (friendDetail.isGroup()) {
            msgModel.isPersonalMessage = false;
        }

        msgModel.setWho(friendDetail.isGroup() ? 2 : 1);
        msgModel.setMessageStatus(0);

        msgModel.setTime(Utils.getCurrentTimeInFormate());
        int temp_msg_id = new Random().nextInt(1000000) + 1000000;

        msgModel.setTempMsgID(temp_msg_id);

        msgModel.isPersonalMessage = false;
        msgModel.setWho(2);

        //******* save message to device database ***********
        msgModel.setId(RealmAdapter.insertMessage(msgModel, bgRealm));

        int userUpdateId = RealmAdapter.updateLastMessageIdForBroadcast(msgModel.getId(), friendDetail.getUserId(), true, bgRealm, this);
        if (userUpdateId > 0) {
            AppLog.Log(TAG, "prepareVideoMessage", "************** User Update Last Message for Video Success:" + msgModel.getId());
        } else
            AppLog.Log(TAG, "prepareVideoMessage", "************** User Update Last Message for Video  UnSucess" + msgModel.getId());

        List<UserDetail> broadcastMembers = RealmAdapter.getBroadcastMembers(friendDetail.getUserId(), bgRealm);
        MessageModel msgModelBroadcastPersonal = new MessageModel();
        msgModelBroadcastPersonal.setMessageType(3);
        msgModelBroadcastPersonal.setMessage(videoPath);
        msgModelBroadcastPersonal.setIsBroadcastMessage("true");
        msgModelBroadcastPersonal.setUserID(myDetail.getUserId());
        msgModelBroadcastPersonal.setTime(Utils.getCurrentTimeInFormate());
        msgModelBroadcastPersonal.setWho(1);
        msgModelBroadcastPersonal.setMessageId(-98);
        msgModelBroadcastPersonal.isPersonalMessage = true;
        msgModelBroadcastPersonal.setTempMsgID(temp_msg_id);
        msgModelBroadcastPersonal.setMessageStatus(1);
        for (int i = 0; i < broadcastMembers.size(); i++) {
            msgModelBroadcastPersonal.setFriendId(broadcastMembers.get(i).getUserId());
            //set message id and update lastmessage id of user
            int insertId = RealmAdapter.insertBroadcastPersonalMessage(msgModelBroadcastPersonal, bgRealm);
            RealmAdapter.updateLastMessageId(insertId, broadcastMembers.get(i).getUserId(), false, bgRealm);
        }
        return msgModel;
    }

    private void manageVideo(final String videoPath) {
        //make message instance
        MessageModel msgModel = prepareVideoMessage(videoPath);
        final Message message = Utils.realmMessagestoMessage(msgModel);
        // Creates the list if none exists yet, so that the adapter call below has a list to add
        // to.
        if (messages == null)
            messages = new ArrayList<>();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChatAdapter.add(message, messages.size(), messages);
                lvChat.scrollToPosition(messages.size() - 1);
            }
        });
    }
}
