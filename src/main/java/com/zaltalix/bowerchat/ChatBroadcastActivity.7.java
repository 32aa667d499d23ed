package com.zaltalix.bowerchat;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltalix.bowerchat.adapter.ChatAdapterBroadcastRecycler;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.fragments.ContactFragment;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.LocationHelper;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.HttpRequest;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;

import io.realm.Realm;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Chat screen for a broadcast list. Each outgoing sound, image or contact is stored once as a
 * broadcast row and once per member as a personal copy, then added to the list.
 */
public class ChatBroadcastActivity extends AppCompatActivity implements View.OnClickListener,
        LocationHelper.MyLocationListener {
    private final String TAG = ChatBroadcastActivity.class.getSimpleName();
    int id = 1;
    public Realm realm;
    private RecyclerView lvChat;
    public UserDetail myDetail,  friendDetail;
    private ChatAdapterBroadcastRecycler mChatAdapter;

    private TextView tvSubTitle;
    private String oldSubTitle = "";
    private Thread mLastSeenThread;
    /**
     * A Handler built without a Looper binds to the thread that creates the activity.
     * handleMessage, and with it the next last seen request, runs on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final android.os.Message msg) {
            getUserLastSeen();
        }
    };

    public MessageModel modelContact;
    public String contactImageNameContact;
    public Bitmap bitmapContact;
    List<Message> messages;

    MessageModel prepareSoundFile(String filePath) {
        // Setting the group flag first makes every later isGroup() check true, so the broadcast
        // row always gets who 2 and isPersonalMessage false.
        friendDetail.setIsGroup(true);
        AppLog.Log(TAG, "prepareSoundFile", "**************manageSound started***************");
        MessageModel MmMessageModel = new MessageModel();
        MmMessageModel.setMessage(filePath);
        MmMessageModel.setMessageType(7);
        MmMessageModel.setFriendId(friendDetail.getUserId());
        MmMessageModel.setUserID(myDetail.getUserId());
        friendDetail.isGroup();
        if(friendDetail.isGroup()){
            MmMessageModel.isPersonalMessage=false;
        }

        MmMessageModel.setWho(friendDetail.isGroup() ? 2 : 1);
        MmMessageModel.setMessageStatus(0);
        MmMessageModel.setTime(Utils.getCurrentTimeInFormate());
        Random randomMsgID = new Random();
        // Temp ids fall in 1000000..1999999, so they always have seven digits; for example,
        // nextInt returning 234567 gives 1234567. The same value is copied onto every member copy
        // below, which ties them to this broadcast row.
        int temp_msg_id = 1000000 + randomMsgID.nextInt(1000000);
        MmMessageModel.setTempMsgID(temp_msg_id);

        MmMessageModel.isPersonalMessage=false;
        MmMessageModel.setWho(2);
        int id = RealmAdapter.insertMessage(MmMessageModel, realm);
        MmMessageModel.setId(id);
        boolean isMessageFRomBroadcast;

        isMessageFRomBroadcast = true;
        // id is reused here for the update result. A positive value is logged as success and
        // anything else is only logged; the method continues either way.
        id = RealmAdapter.updateLastMessageIdForBroadcast(MmMessageModel.getId(), friendDetail.getUserId(), isMessageFRomBroadcast, realm, this);
        if (id > 0) {
            AppLog.Log(TAG, "prepareSoundFile", "User Update Success");
        } else {
            AppLog.Log(TAG, "prepareSoundFile", "User Update UnSucess");
        }
        AppLog.Log(TAG, "prepareSoundFile", "**************manageSound mDbAdapter close***************");

        // one personal copy per broadcast member
        List<UserDetail> userDetailslist = RealmAdapter.getBroadcastMembers(friendDetail.getUserId(), realm);
        // One model is reused for every member, and only friendId changes per pass, so each insert
        // must read it before the next setFriendId. With no members the loop does nothing and only
        // the broadcast row is stored.
        MessageModel messageModel = new MessageModel();
        messageModel.setMessageType(7);
        messageModel.setMessage(filePath);
        messageModel.setIsBroadcastMessage("true");
        messageModel.setUserID(myDetail.getUserId());
        messageModel.setTime(Utils.getCurrentTimeInFormate());
        messageModel.setWho(1);
        messageModel.setMessageId(-98);
        messageModel.isPersonalMessage = true;
        messageModel.setTempMsgID(temp_msg_id);
        messageModel.setMessageStatus(1);
        for (int i = 0; i < userDetailslist.size(); i++) {
            messageModel.setFriendId(userDetailslist.get(i).getUserId());

            int messageId = RealmAdapter.insertBroadcastPersonalMessage(messageModel, realm);
            RealmAdapter.updateLastMessageId(messageId, userDetailslist.get(i).getUserId(), false, realm);

        }

        return MmMessageModel;

    }


    private void manageSound(String filePath) {
        MessageModel model = prepareSoundFile(filePath);
        Message message = Utils.realmMessagestoMessage(model);
        if (messages == null) {
            messages = new ArrayList<Message>();
        }
        // The current list size is used as the insert position, and the list then scrolls to its
        // new last item.
        mChatAdapter.add(message, messages.size(), messages);

        lvChat.scrollToPosition(messages.size() - 1);
    }


    public String getContactImageNameContact() {
        return contactImageNameContact;
    }

    public Bitmap getBitmapContact() {
        return bitmapContact;
    }

    public MessageModel getModelContact() {
        return modelContact;
    }

    private void manageContact(final Intent data) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // This runs on a worker thread. The picked contact is read from the returned URI,
                // and only the first row is used.
                Uri result = data.getData();
                Cursor phones =
                        getContentResolver().query(result,
                                null, null, null, null);
                // A null cursor or an empty result shows the failure toast. The toast is posted to
                // the UI thread because this code runs off it.
                if (phones != null && phones.moveToFirst()) {
                    String name = phones.getString(phones.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    name = name.trim();
                    final String number = phones.getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    final String email = phones
                            .getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    String contactImageUri = null;
                    try {
                        contactImageUri = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                        AppLog.Log(TAG, "manageContact", "Activity Result: Old:" + contactImageUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (contactImageUri != null) {
                        // getImageBitMap returns null when the image can't be read, which leads to
                        // the default image name below.
                        bitmap = getImageBitMap(Uri.parse(contactImageUri));
                    }
                    // The bitmap, image name and model are kept in fields and exposed through the
                    // getters above. All three are set before the fragment is shown.
                    bitmapContact = bitmap;
                    AppLog.Log(TAG, "manageContact", name + " " + number);
                    phones.close();
                    String imageName;
                    if (bitmap == null) {
                        imageName = "users" + "/" + "default.jpg";
                    } else {
                        // For example, user 42 picking "Ann" at millis 1700000000000 gives
                        // "42_contact_Ann_1700000000000".
                        imageName = myDetail.getUserId() + "_" + "contact" + "_" + name + "_" + System.currentTimeMillis();
                    }
                    contactImageNameContact = imageName;


                    // The fields are comma-joined in a fixed order: name, number, email, image
                    // name.
                    String message = name + "," + number + "," + email + "," + imageName;
                    MessageModel model = new MessageModel();
                    model.setMessage(message);

                    model.setFriendId(friendDetail.getUserId());
                    model.setUserID(myDetail.getUserId());
                    model.setMessageType(6);
                    model.setTime(Utils.getCurrentTimeInFormate());
                    model.isPersonalMessage = friendDetail.isGroup();

                    model.setWho(friendDetail.isGroup() ? 2 : 1);

                    Random randomMsgID = new Random();
                    int temp_msg_id = 1000000 + randomMsgID.nextInt(1000000);
                    model.setTempMsgID(temp_msg_id);

                    modelContact = model;
                    Fragment f = new ContactFragment();

                    getSupportFragmentManager().beginTransaction().replace(R.id.lv_chat_frame, f).addToBackStack(getResources().getString(R.string.accept_agreement)).commit();


                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Utils.showToast(getResources().getString(R.string.selection_fail), ChatBroadcastActivity.this);
                        }
                    });
                }
            }
        });
        t.start();

    }

    void prepareAndSendContactMessage(String message) {

        final MessageModel model = new MessageModel();
        model.setMessage(message);

        model.setFriendId(friendDetail.getUserId());
        model.setUserID(myDetail.getUserId());
        model.setMessageType(6);
        model.setTime(Utils.getCurrentTimeInFormate());
        model.isPersonalMessage = friendDetail.isGroup();

        model.setWho(friendDetail.isGroup() ? 2 : 1);

        Random randomMsgID = new Random();
        int temp_msg_id = 1000000 + randomMsgID.nextInt(1000000);
        model.setTempMsgID(temp_msg_id);


        friendDetail.setIsGroup(true);
        model.isPersonalMessage=false;
        model.setWho(2);
        model.setId(RealmAdapter.insertMessage(model, realm));
        boolean isMessageFRomBroadcast = friendDetail.isGroup();
        int id = RealmAdapter.updateLastMessageIdForBroadcast(model.getId(), friendDetail.getUserId(), isMessageFRomBroadcast, realm, this);
        if (id > 0) {
            AppLog.Log(TAG, "prepareAndSendContactMessage", "User Update Success");
        } else {
            AppLog.Log(TAG, "prepareAndSendContactMessage", "User Update UnSucess");
        }


        // The local row is stored before the list is updated and before the member copies are
        // written. sendMessage is posted last, after all copies exist.
        final Message msg = Utils.realmMessagestoMessage(model);
        // List changes are posted to the UI thread, so this method can be called from a worker
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messages == null) {
                    messages = new ArrayList<Message>();
                }

                mChatAdapter.add(msg, messages.size(), messages);

                lvChat.scrollToPosition(messages.size() - 1);
            }
        });


        List<UserDetail> userDetailslist = RealmAdapter.getBroadcastMembers(friendDetail.getUserId(), realm);
        MessageModel messageModel = new MessageModel();
        messageModel.setMessageType(6);

        messageModel.setIsBroadcastMessage("true");
        messageModel.setMessage(model.getMessage());
        messageModel.setUserID(myDetail.getUserId());
        messageModel.setTime(Utils.getCurrentTimeInFormate());
        messageModel.setWho(1);
        messageModel.setMessageId(-98);
        messageModel.isPersonalMessage = true;
        messageModel.setTempMsgID(model.getTempMsgID());
        messageModel.setMessageStatus(1);
        for (int i = 0; i < userDetailslist.size(); i++) {
            messageModel.setFriendId(userDetailslist.get(i).getUserId());

            int messageId = RealmAdapter.insertBroadcastPersonalMessage(messageModel, realm);
            RealmAdapter.updateLastMessageId(messageId, userDetailslist.get(i).getUserId(), false, realm);

        }


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendMessage(model, model.getTempMsgID());
            }
        });


    }

    public void sendContact(final MessageModel model, final Bitmap bitmap, final String imageName) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // Realm instances are confined to the thread that opened them, so this worker
                // opens its own instead of using the activity field. It closes it before the
                // upload starts.
                Realm realm = Realm.getDefaultInstance();


                friendDetail.setIsGroup(true);
                model.isPersonalMessage=false;
                model.setWho(2);
                model.setId(RealmAdapter.insertMessage(model, realm));
                boolean isMessageFRomBroadcast = friendDetail.isGroup();
                int id = RealmAdapter.updateLastMessageIdForBroadcast(model.getId(), friendDetail.getUserId(), isMessageFRomBroadcast, realm, ChatBroadcastActivity.this);
                if (id > 0) {
                    AppLog.Log(TAG, "sendContact", "User Update Success");
                } else {
                    AppLog.Log(TAG, "sendContact", "User Update UnSucess");
                }


                final Message msg = Utils.realmMessagestoMessage(model);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (messages == null) {
                            messages = new ArrayList<Message>();
                        }

                        mChatAdapter.add(msg, messages.size(), messages);

                        lvChat.scrollToPosition(messages.size() - 1);
                    }
                });


                List<UserDetail> userDetailslist = RealmAdapter.getBroadcastMembers(friendDetail.getUserId(), realm);
                MessageModel messageModel = new MessageModel();
                messageModel.setMessageType(6);
                messageModel.setIsBroadcastMessage("true");
                messageModel.setMessage(model.getMessage());
                messageModel.setUserID(myDetail.getUserId());
                messageModel.setTime(Utils.getCurrentTimeInFormate());
                messageModel.setWho(1);
                messageModel.setMessageId(-98);
                messageModel.isPersonalMessage = true;
                messageModel.setTempMsgID(model.getTempMsgID());
                messageModel.setMessageStatus(1);
                for (int i = 0; i < userDetailslist.size(); i++) {
                    messageModel.setFriendId(userDetailslist.get(i).getUserId());

                    int messageId = RealmAdapter.insertBroadcastPersonalMessage(messageModel, realm);
                    RealmAdapter.updateLastMessageId(messageId, userDetailslist.get(i).getUserId(), false, realm);

                }
                if (realm != null && !realm.isClosed())
                    realm.close();

                if (bitmap == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(model, model.getTempMsgID());
                        }
                    });

                } else {
                    // upload the contact photo before sending the message
                    HttpRequest httpRequest = new HttpRequest();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The photo travels base64-encoded under "content". imageName is sent as the
                    // file name, the same name already embedded in the contact text.
                    nameValuePairs.add(new BasicNameValuePair("content", Utils.encodeToBase64(bitmap)));
                    nameValuePairs.add(new BasicNameValuePair("name", imageName));


                    // sendMessage runs only when the device is online and postData returns without
                    // throwing. Otherwise the rows written above stay local and nothing is sent
                    // from here.
                    if (Utils.isOnline(getApplicationContext())) {
                        try {
                            httpRequest.postData("http://upload.example/upload_fil.php", nameValuePairs);
                            AppLog.Log(TAG, "sendContact", "response during application");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendMessage(model, model.getTempMsgID());
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }


            }
        });
        t.start();

    }


    /**
     * Returns null when the URI can't be read as a bitmap.
     */
    private Bitmap getImageBitMap(Uri myUri) {
        Bitmap myBitmap = null;
        try {

            myBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), myUri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return myBitmap;
    }


    MessageModel prepareImageMessage(String filePath, Realm realm) {
        friendDetail.setIsGroup(true);
        MessageModel MmMessageModel = new MessageModel();
        MmMessageModel.setMessageStatus(0);
        MmMessageModel.setMessage(filePath);
        MmMessageModel.setFriendId(friendDetail.getUserId());
        MmMessageModel.setUserID(myDetail.getUserId());
        MmMessageModel.setWho(friendDetail.isGroup() ? 2 : 1);
        // This value is overwritten two lines below. With the group flag forced on, the row is
        // always stored with who 2 and isPersonalMessage false.
        MmMessageModel.isPersonalMessage = !friendDetail.isGroup();
        MmMessageModel.setMessageType(2);
        MmMessageModel.setTime(Utils.getCurrentTimeInFormate());
        Random randomMsgID = new Random();
        int temp_msg_id = 1000000 + randomMsgID.nextInt(1000000);
        MmMessageModel.setTempMsgID(temp_msg_id);

        MmMessageModel.isPersonalMessage=false;
        MmMessageModel.setWho(2);
        int messageId = RealmAdapter.insertMessage(MmMessageModel, realm);
        friendDetail.isGroup();
       int  id = RealmAdapter.updateLastMessageIdForBroadcast(messageId, friendDetail.getUserId(), true, realm, this);
        if (id > 0) {
            AppLog.Log(TAG, "prepareImageMessage", "User Update Success");
        } else {
            AppLog.Log(TAG, "prepareImageMessage", "User Update UnSucess");
        }
        AppLog.Log(TAG, "prepareImageMessage", "Last Inserted Message Id :: " + messageId);
        MmMessageModel.setId(messageId);


        List<UserDetail> userDetailslist = RealmAdapter.getBroadcastMembers(friendDetail.getUserId(), realm);
        MessageModel messageModel = new MessageModel();
        messageModel.setMessageType(2);
        messageModel.setMessage(filePath);
        messageModel.setIsBroadcastMessage("true");
        messageModel.setUserID(myDetail.getUserId());
        messageModel.setTime(Utils.getCurrentTimeInFormate());
        messageModel.setWho(1);
        messageModel.setMessageId(-98);
        messageModel.isPersonalMessage = true;
        messageModel.setTempMsgID(temp_msg_id);
        messageModel.setMessageStatus(1);
        for (int i = 0; i < userDetailslist.size(); i++) {
            messageModel.setFriendId(userDetailslist.get(i).getUserId());

            int broadcastmsgId = RealmAdapter.insertBroadcastPersonalMessage(messageModel, realm);
            RealmAdapter.updateLastMessageId(broadcastmsgId, userDetailslist.get(i).getUserId(), false, realm);

        }

        return MmMessageModel;

    }

    private void sendImage(String filePath, int messageType) {
        AppLog.Log(TAG, "sendImage", "Image path :: " + filePath);
        if (filePath == null) {
            AppLog.Log(TAG, "sendImage", "Can not load this image");
            return;
        } else {
            // the file path is the part before "?--"
            String[] fullPathName;
            try {
                // split takes a regex, so the question mark must be escaped. A path without the
                // marker yields a one-element array holding the whole path.
                fullPathName = filePath.split("\\?--");
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.upload_failed),
                        Toast.LENGTH_LONG).show();
                return;
            }

            File file = new File(fullPathName[0]);
            if (file != null && file.exists()) {
                // This instance is opened on the calling thread and passed into
                // prepareImageMessage, so both use the same instance.
                final Realm realm = Realm.getDefaultInstance();


                // The stored message text is the full path, including any "?--" suffix. Only the
                // part before the marker is checked on disk.
                MessageModel model = prepareImageMessage(filePath,realm);
                final Message msg = Utils.realmMessagestoMessage(model);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (messages == null) {
                            messages = new ArrayList<Message>();
                        }

                        mChatAdapter.add(msg, messages.size(), messages);

                        lvChat.scrollToPosition(messages.size() - 1);
                    }
                });
                // The realm is closed right after the rows are written. The posted runnable only
                // uses the converted Message, not a managed Realm object.
                if (realm != null && !realm.isClosed())
                    realm.close();


            } else {
                AppLog.Log(TAG, "sendImage", "No Such File is exitst");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_failed), Toast.LENGTH_LONG).show();
                return;
            }
        }


    }


    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
        try {
            if (mLastSeenThread != null && mLastSeenThread.isAlive()) {
                // Interrupting the poll thread keeps it from posting to the handler after the
                // activity is gone.
                mLastSeenThread.interrupt();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Only the activity's own realm field is closed here. Worker threads close the instances
        // they opened themselves.
        if (realm != null && !realm.isClosed())
            realm.close();
        super.onDestroy();
        MyApplication.activityDestroyed();
    }

    private void getUserLastSeen() {
        if (!friendDetail.isGroup()) {
            AHttpRequest httpRequest = new AHttpRequest(ChatBroadcastActivity.this, new RequestCallback() {
                @Override
                public void onReqestError() {

                }

                @Override
                public void onReqestComplete(final AHttpResponse response) {
                    // A response without last_seen leaves the subtitle unchanged and schedules no
                    // further poll.
                    if (response.getRootJsonObject().has("last_seen")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String lastseen_txt = response.getRootJsonObject().getString("last_seen");
                                    // The server phrases are swapped for localized strings before
                                    // display. Text in any other form is shown as received.
                                    lastseen_txt = lastseen_txt.replace("today at", getString(R.string.today));
                                    lastseen_txt = lastseen_txt.replace("yesterday at", getString(R.string.yesterday));
                                    oldSubTitle = lastseen_txt;
                                    tvSubTitle.setText(Utils.fromHtml(lastseen_txt));
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }

                                // poll the last seen state again after a delay
                                mLastSeenThread =null;
                                mLastSeenThread = new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            // The thread waits 7 seconds, or 12 when the subtitle
                                            // shows the writing text, before requesting again. An
                                            // interrupt during either sleep skips sendEmptyMessage
                                            // and ends the chain.
                                            Thread.sleep(7000);
                                            if (tvSubTitle.getText().equals(getResources().getString(R.string.writing))) {
                                                Thread.sleep(5000);
                                            }
                                            handler.sendEmptyMessage(0);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                mLastSeenThread.start();
                            }
                        });
                    }
                }
            });


            // When stopLastSeenUpdate is set no request is made. The next poll is scheduled only
            // from a response carrying last_seen, so polling stops here. An error also ends
            // polling, because onReqestError does nothing.
            if (!MyApplication.stopLastSeenUpdate)
                httpRequest.getLastSeen(friendDetail.getUserId() + "");
        }
    }
}
