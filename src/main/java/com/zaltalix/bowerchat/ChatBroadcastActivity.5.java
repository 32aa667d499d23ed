package com.zaltalix.bowerchat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zaltalix.bowerchat.adapter.ChatAdapterBroadcastRecycler;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.LocationHelper;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.photoselector.photoselector.ui.PhotoSelectorActivity;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.orhanobut.dialogplus.DialogPlus;

import io.realm.Realm;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Chat screen of a broadcast list: sends text and location messages to every member,
 * exports the conversation as HTML and opens the camera, gallery and contact picker.
 */
public class ChatBroadcastActivity extends AppCompatActivity implements View.OnClickListener, LocationHelper.MyLocationListener {

    private final String TAG = ChatBroadcastActivity.class.getSimpleName();
    public UserDetail friendDetail, myDetail;
    private ImageButton ivSendVoiceRecord;

    private ChatAdapterBroadcastRecycler mChatAdapter;
    private RecyclerView lvChat;
    Uri imageUri;
    private SharedPreferences prefs;
    private ProgressDialog pd;
    private Dialog dialog;
    DialogPlus dialogAttachment;
    List<Message> messages;
    int id = 1;
    public Realm realm;

    /**
     * Every click runs both switches. Attachment menu ids are handled by the delayed task, and
     * header and send buttons by the immediate switch below. An id listed in neither does nothing.
     * Any open attachment dialog is closed first either way.
     */
    @Override
    public void onClick(final View v) {
        if (dialogAttachment != null && dialogAttachment.isShowing()) {
            dialogAttachment.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Attachment menu actions run after the dialogs have closed
        Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                switch (v.getId()) {

                    // Request codes used from this screen: 101 gallery, 102 contact, 104 camera
                    // photo, 108 file, 110 video, 111 location.
                    case R.id.tv_camera_chat_menu:
                        takePhotoFromCamera();
                        break;
                    case R.id.tv_gellary_chat_menu:
                        Intent iii = new Intent(getApplicationContext(), PhotoSelectorActivity.class);
                        iii.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivityForResult(iii, 101);
                        break;
                    case R.id.tv_vodeo_chat_menu:
                        takeVideoFromGallery();
                        break;
                    case R.id.tv_location_chat_menu:
                        // Without the permission the location screen is not opened, and the click
                        // is dropped.
                        if (checkLocationPermission()) {
                            startActivityForResult(new Intent(ChatBroadcastActivity.this, LocationActivity.class), 111);
                        }
                        break;
                    case R.id.tv_file_chat_menu:
                        // Any file type can be picked. The supported-types toast shows right after
                        // the chooser opens. If starting the chooser fails, only the general error
                        // toast appears.
                        try {
                            Intent intent21 = new Intent();
                            intent21.setType("*/*");
                            intent21.addCategory(Intent.CATEGORY_OPENABLE);
                            intent21.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent21, getResources().getString(R.string.text_select_file)), 108);
                            Toast.makeText(ChatBroadcastActivity.this, getResources().getString(R.string.text_suppoted_files), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(ChatBroadcastActivity.this, getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                        }

                        break;
                    case R.id.tv_contact_chat_menu:
                        readContact();
                        break;
                }
            }
        };
        h.postDelayed(r, 1000);

        switch (v.getId()) {

            case R.id.iv_send_photo:
                takePhotoFromCamera();
                break;
            case R.id.iv_send_voice_record:

                ivSendVoiceRecord.performClick();
                break;
            case R.id.iv_send_message:
                new SendTextMessageTask().execute();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            // Ordinary chats open the user detail. Groups whose image string contains "broadcast"
            // open the broadcast detail, and other groups open the group detail. The title bar
            // below routes the same way.
            case R.id.iv_image_logo:

                Intent intent;
                if (!friendDetail.isGroup()) {
                    intent = new Intent(this, UserDetailActivity.class);
                } else {
                    if (friendDetail.getImage().contains("broadcast")) {
                        intent = new Intent(this, BroadcastDetailActivity.class);
                    } else {
                        intent = new Intent(this, GroupDetailActivity.class);
                    }
                }
                intent.putExtra("friend_detail", friendDetail);
                startActivity(intent);
                break;

            case R.id.ll_title_part:
                Intent intent2;
                if (!friendDetail.isGroup()) {
                    intent2 = new Intent(this, UserDetailActivity.class);
                } else {
                    if (friendDetail.getImage().contains("broadcast")) {
                        intent2 = new Intent(this, BroadcastDetailActivity.class);
                    } else {
                        intent2 = new Intent(this, GroupDetailActivity.class);
                    }
                }
                intent2.putExtra("friend_detail", friendDetail);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Stores one broadcast row plus one personal copy per member, and returns the broadcast row's
     * model carrying its local id. All rows share one temporary id, drawn from 1000000 to 1999999.
     */
    MessageModel prepareTextMessage(String msgTxt, Realm realm) {
        friendDetail.setIsGroup(true);

        MessageModel message = new MessageModel();
        message.setMessageType(1);
        message.setMessage(msgTxt);
        message.setFriendId(friendDetail.getUserId());
        message.setUserID(myDetail.getUserId());
        message.setTime(Utils.getCurrentTimeInFormate());
        message.setWho(friendDetail.isGroup() ? 2 : 1);
        message.isPersonalMessage = friendDetail.isGroup();
        int temp_msg_id = new Random().nextInt(1000000) + 1000000;
        message.setTempMsgID(temp_msg_id);

        // Whatever the group flag says, the broadcast row is stored as not personal with who 2.
        message.isPersonalMessage = false;
        message.setWho(2);
        int sendMessageId = RealmAdapter.insertMessage(message, realm);

        // Save Individual Record
        List<UserDetail> listOfIndividual = RealmAdapter.getBroadcastMembers(friendDetail.getUserId(), realm);

        // One model is reused for every member, and only the friend id changes between inserts.
        // Member copies carry message id -98, who 1 and status 1, and are marked as broadcast
        // messages.
        MessageModel messageForPersonal = new MessageModel();
        messageForPersonal.setMessageType(1);
        messageForPersonal.setIsBroadcastMessage("true");
        messageForPersonal.setMessage(msgTxt);
        messageForPersonal.setUserID(myDetail.getUserId());
        messageForPersonal.setTime(Utils.getCurrentTimeInFormate());
        messageForPersonal.setWho(1);
        messageForPersonal.setMessageId(-98);
        messageForPersonal.isPersonalMessage = true;
        messageForPersonal.setTempMsgID(temp_msg_id);
        messageForPersonal.setMessageStatus(1);

        // An empty member list stores only the broadcast row. Each member's last message id points
        // at that member's own copy.
        for (int i = 0; i < listOfIndividual.size(); i++) {
            messageForPersonal.setFriendId(listOfIndividual.get(i).getUserId());
            int id = RealmAdapter.insertBroadcastPersonalMessage(messageForPersonal, realm);
            RealmAdapter.updateLastMessageId(id, listOfIndividual.get(i).getUserId(), false, realm);
        }

        friendDetail.isGroup();
        // The broadcast chat's last message id points at the broadcast row. A result of 0 or less
        // is only logged.
        int userUpdateId = RealmAdapter.updateLastMessageIdForBroadcast(sendMessageId, friendDetail.getUserId(), true, realm,this);

        if (userUpdateId > 0) {
            AppLog.Log(TAG, "prepareTextMessage", "User Update Success");
        } else {
            AppLog.Log(TAG, "prepareTextMessage", "User Update UnSucess");
        }

        // PREPARE RETURN MODEL
        AppLog.Log(TAG, "prepareTextMessage", "Send Messgae Local ID :: " + sendMessageId);
        message.setId(sendMessageId);

        return message;
    }

    /**
     * The body is the exported HTML converted by Utils.fromHtml. If no app takes the share intent,
     * a short toast is shown instead.
     */
    private void sendChatViaEmail() {
        String html = prepareHtml();

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_SUBJECT, friendDetail.getName() + "konuÅŸma geÃ§miÅŸi");
        i.putExtra(Intent.EXTRA_TEXT, Utils.fromHtml(html));
        try {
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the chat as HTML for email. With a null or empty history it returns the general error
     * text, not HTML. Own messages are right aligned under my name. Others are left aligned under
     * the sender's display name in groups, or under the friend's name otherwise.
     */
    public String prepareHtml() {
        List<Message> messages = RealmAdapter.getMessages(myDetail.getUserId(),
                friendDetail.getUserId(), friendDetail.isGroup() ? 2 : 1, "", realm);

        String htmlDocument = "<html><body>" +
                "<meta http-equiv=Content-Type content=\"text/html; charset=UTF-8\">";

        if (messages == null) {
            htmlDocument = getResources().getString(R.string.error_general);
            return htmlDocument;
        } else if (messages.size() == 0) {
            htmlDocument = getResources().getString(R.string.error_general);
            return htmlDocument;
        }

        // Any exception ends the loop and returns the document built so far, without the closing
        // tags. This includes an unparsable time, or an outgoing image path without "out".
        try {
            for (int i = 0; i < messages.size(); i++) {
                int senderID = messages.get(i).getUser_id();

                if (senderID == myDetail.getUserId()) {
                    htmlDocument = htmlDocument + "<p style=\"font-size:70%\" align=\"right\">";
                    htmlDocument = htmlDocument + "<span><b>";
                    htmlDocument = htmlDocument + myDetail.getName();
                    htmlDocument = htmlDocument + " </b>&nbsp; [";
                    // A time with more than three space-separated parts counts as already
                    // formatted. Its fourth part is appended as the clock time after
                    // Utils.dateConvert.
                    String[] subDate = messages.get(i).getTime().split(" ");
                    String sendTime = "";

                    if (subDate.length > 3) {
                        sendTime = Utils.dateConvert(subDate);
                        sendTime = sendTime + " " + subDate[3];
                    } else {
                        // Time stored as epoch milliseconds
                        long yourmilliseconds = Long.parseLong(subDate[0]);

                        Date resultdate = new Date(yourmilliseconds);

                        // Date.toString follows "EEE MMM dd HH:mm:ss zzz yyyy", so index 3 is the
                        // HH:mm:ss part.
                        String postDate = resultdate.toString();
                        String[] subDate2 = postDate.split(" ");

                        if (subDate2.length > 3) {
                            sendTime = Utils.dateConvert(subDate2);
                            sendTime = sendTime + " " + subDate2[3];
                        }
                    }
                    htmlDocument = htmlDocument + sendTime + "]</span></br>";


                    int message_type = messages.get(i).getMessage_type();
                    switch (message_type) {
                        default: {
                            htmlDocument = htmlDocument + messages.get(i).getMessage() + "</p>";
                            break;
                        }
                        case 2: {
                            String localPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_out" + File.separator;
                            // Payloads keep only their content before the first "?--".
                            String fileName = messages.get(i).getMessage().split("\\?--")[0];

                            // The file name is the segment after the first "out", up to any next
                            // "out".
                            fileName = fileName.split("out")[1];

                            String imgstr=localPath+fileName;

                            AppLog.Log(TAG, "prepareHtml", ">>>>>>>>>>>><html print image:"+imgstr);

                            htmlDocument = htmlDocument + "<img src=\"http://messenger.example/images/\" " +" width=\"100\">"   + "</p>";

                            break;
                        }
                        case 3: {
                            // Video and audio appear only as a label with a note that they are not
                            // shown.
                            htmlDocument = htmlDocument + getString(R.string.text_video) + " (" + getString(R.string.does_not_show_in_send_via_email) + ")</p>";

                            break;
                        }
                        case 7: {
                            htmlDocument = htmlDocument + getString(R.string.text_audio) + " (" + getString(R.string.does_not_show_in_send_via_email) + ")</p>";

                            break;
                        }
                        case 4: {
                            String data = messages.get(i).getMessage();

                            String message_loc = data.split("\\?--")[0];

                            htmlDocument = htmlDocument + getString(R.string.text_location) + " (" + message_loc + ") </p>";
                            break;
                        }
                        case 6: {
                            String contact = messages.get(i).getMessage();

                            String message_contact = contact.split("\\?--")[0];

                            // Contact is stored as "name,phone"
                            try {
                                // Without a comma the index 1 lookup throws, and the raw contact
                                // text is kept.
                                String name = message_contact.split(",")[0];
                                String no = message_contact.split(",")[1];
                                message_contact = name + " " + no;
                            } catch (Exception ex) {

                            }

                            htmlDocument = htmlDocument + getString(R.string.text_contact) + " (" + message_contact + ") </p>";

                            break;
                        }
                    }
                } else {

                    htmlDocument = htmlDocument + "<p style=\"font-size:70%\" align=\"left\">";
                    htmlDocument = htmlDocument + "<span><b>";
                    // In groups each sender's own display name is shown.
                    if (friendDetail.isGroup()) {
                        htmlDocument = htmlDocument + messages.get(i).getDisplay_name();
                    } else {
                        htmlDocument = htmlDocument + friendDetail.getName();
                    }
                    htmlDocument = htmlDocument + " </b>&nbsp; [";
                    String[] subDate = messages.get(i).getTime().split(" ");
                    String sendTime = "";

                    if (subDate.length > 3) {
                        sendTime = Utils.dateConvert(subDate);
                        sendTime = sendTime + " " + subDate[3];
                    } else {
                        long yourmilliseconds = Long.parseLong(subDate[0]);

                        Date resultdate = new Date(yourmilliseconds);

                        String postDate = resultdate.toString();
                        String[] subDate2 = postDate.split(" ");

                        if (subDate2.length > 3) {
                            sendTime = Utils.dateConvert(subDate2);
                            sendTime = sendTime + " " + subDate2[3];
                        }
                    }
                    htmlDocument = htmlDocument + sendTime + "]</span></br>";


                    int message_type = messages.get(i).getMessage_type();
                    switch (message_type) {
                        default: {
                            htmlDocument = htmlDocument + messages.get(i).getMessage() + "</p>";

                            break;
                        }
                        case 2: {
                            String localPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_in" + File.separator;
                            // Incoming image names use the whole text before "?--", under
                            // bower_images_in.
                            String fileName = messages.get(i).getMessage().split("\\?--")[0];
                            String imgstr=localPath+fileName;

                            AppLog.Log(TAG, "prepareHtml", ">>>>>>>>>>>><html print image:"+imgstr);

                            htmlDocument = htmlDocument + "<img src=\"http://messenger.example/images/\" " +" width=\"100\">" + "</p>";
                            break;
                        }
                        case 3: {
                            htmlDocument = htmlDocument + getString(R.string.text_video) + " (" + getString(R.string.does_not_show_in_send_via_email) + ")</p>";

                            break;
                        }
                        case 7: {
                            htmlDocument = htmlDocument + getString(R.string.text_audio) + " (" + getString(R.string.does_not_show_in_send_via_email) + ")</p>";

                            break;
                        }
                        case 4: {
                            String data = messages.get(i).getMessage();

                            String message_loc = data.split("\\?--")[0];

                            htmlDocument = htmlDocument + getString(R.string.text_location) + " (" + message_loc + ") </p>";
                            break;
                        }
                        case 6: {
                            String contact = messages.get(i).getMessage();

                            String message_contact = contact.split("\\?--")[0];

                            try {
                                String name = message_contact.split(",")[0];
                                String no = message_contact.split(",")[1];
                                message_contact = name + " " + no;
                            } catch (Exception ex) {

                            }

                            htmlDocument = htmlDocument + getString(R.string.text_contact) + " (" + message_contact + ") </p>";

                            break;
                        }
                    }
                }
            }
            htmlDocument = htmlDocument + "</body></html>";
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return htmlDocument;
    }

    /**
     * Stores a location message, type 4, for the broadcast plus a copy for each member, then shows
     * it at the end of the list. The group flag is not forced here, but the stored row is still
     * not personal with who 2.
     */
    MessageModel prepareMessageModelForLocation(final String msgTxt) {
        MessageModel model = new MessageModel();
        model.setMessage(msgTxt);
        model.setMessageType(4);
        model.setFriendId(friendDetail.getUserId());
        model.setUserID(myDetail.getUserId());
        model.setTime(Utils.getCurrentTimeInFormate());
        if (friendDetail.isGroup())
            model.isPersonalMessage = false;
        model.setWho(friendDetail.isGroup() ? 2 : 1);
        int temp_msg_id = new Random().nextInt(1000000) + 1000000;
        model.setTempMsgID(temp_msg_id);

        model.isPersonalMessage = false;
        model.setWho(2);
        model.setId(RealmAdapter.insertMessage(model, realm));


        friendDetail.isGroup();

        // The broadcast's last message id is set before the member copies are written.
        int userUpdateId = RealmAdapter.updateLastMessageIdForBroadcast(model.getId(), friendDetail.getUserId(), true, realm,this);

        if (userUpdateId > 0) {
            AppLog.Log(TAG, "prepareMessageModelForLocation", "User Update Success");
        } else {
            AppLog.Log(TAG, "prepareMessageModelForLocation", "User Update UnSucess");
        }
        AppLog.Log(TAG, "prepareMessageModelForLocation", "Location MessageId :: " + model.getId());

        List<UserDetail> listOfIndividual = RealmAdapter.getBroadcastMembers(friendDetail.getUserId(), realm);

        MessageModel messageForPersonal = new MessageModel();
        messageForPersonal.setMessageType(4);
        messageForPersonal.setMessage(msgTxt);
        messageForPersonal.setIsBroadcastMessage("true");
        messageForPersonal.setUserID(myDetail.getUserId());
        messageForPersonal.setTime(Utils.getCurrentTimeInFormate());
        messageForPersonal.setWho(1);
        messageForPersonal.setMessageId(-98);
        messageForPersonal.isPersonalMessage = true;
        messageForPersonal.setTempMsgID(temp_msg_id);
        messageForPersonal.setMessageStatus(1);

        for (int i = 0; i < listOfIndividual.size(); i++) {
            messageForPersonal.setFriendId(listOfIndividual.get(i).getUserId());
            int id = RealmAdapter.insertBroadcastPersonalMessage(messageForPersonal, realm);
            RealmAdapter.updateLastMessageId(id, listOfIndividual.get(i).getUserId(), false, realm);
        }

        Message msg = Utils.realmMessagestoMessage(model);

        // The list is created on first use so the adapter has a position. The new row goes at the
        // end and the view scrolls to it.
        if (messages == null) {
            messages = new ArrayList<>();
        }
        mChatAdapter.add(msg, messages.size(), messages);
        lvChat.scrollToPosition(messages.size() - 1);

        return model;
    }

    /**
     * Offers camera at position 0 and gallery at position 1. Both open the video preview with
     * request 110 and differ only in the "camera" extra. Any other position does nothing.
     */
    private void takeVideoFromGallery() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChatBroadcastActivity.this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{getResources().getString(R.string.camera), getResources().getString(R.string.gallery)});
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent videoPreviewActivity = new Intent(ChatBroadcastActivity.this, VideoPreviewActivity.class);
                if (which == 0) {
                    videoPreviewActivity.putExtra("camera", true);
                    videoPreviewActivity.putExtra("friend_detail", friendDetail);
                    startActivityForResult(videoPreviewActivity, 110);
                } else if (which == 1) {
                    videoPreviewActivity.putExtra("camera", false);
                    videoPreviewActivity.putExtra("friend_detail", friendDetail);
                    startActivityForResult(videoPreviewActivity, 110);
                }
            }

        });
        builder.create();
        builder.show();
    }

    /**
     * Creates a MediaStore image entry first, and the capture intent is given its uri as the
     * output.
     */
    private void takePhotoFromCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Bower Chat");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From Bower Chat");
        imageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        prefs = PreferenceManager
                .getDefaultSharedPreferences(ChatBroadcastActivity.this);
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the uri is stored under "imageUri" before the camera
        // starts.
        editor.putString("imageUri", imageUri.toString());
        editor.commit();
        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                imageUri);
        // If no app handles the capture intent, nothing is started.
        if (takePictureIntent
                .resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 104);
        }
    }

    /**
     * Shows a progress dialog, then opens the contact picker with request 102.
     */
    private void readContact() {
        pd = ProgressDialog.show(this, "", getString(R.string.fetching_Data), false);

        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        // setType clears the contacts uri set above, so the pick is resolved by the phone item
        // type alone.
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, 102);
    }

}
