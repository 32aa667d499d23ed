/*
 * Lets the user pick contacts from the locally stored user list, then either creates a new group
 * on the server or adds the picks to an existing group. onCreate reads the group name, image path,
 * preference, current members and existing group from the launching intent. It drops current
 * members from the Realm user list, shows the rest, and each row tap toggles a user id in
 * selectedUser. The next button picks the path: a group passed as "friend_detail" goes to
 * addNewMembers, otherwise isValidData gates sendToServer. Both post on a new thread and return to
 * the UI thread to dismiss the shared progress dialog pd, then finish or report failure.
 */
package com.zaltalix.bowerchat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zaltalix.bowerchat.adapter.SelectGroupUserAdapter;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.internet.HttpRequest;
import com.zaltalix.bowerchat.models.UserDetail;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectGroupUserList extends BaseActivity implements
        AdapterView.OnItemClickListener {
     private final static String TAG = SelectGroupUserList.class.getSimpleName();
     /**
      * Opened on the UI thread in onCreate and closed in onDestroy; sendToServer opens its own
      * instance because a Realm instance may only be used on the thread that opened it.
      */
     Realm realm;
     /**
      * Group name from the "NAME" extra; isValidData calls length() on it, so it must be non-null
      * on the create path.
      */
     private String gName = null;
     /**
      * Compared in sendToServer against two fixed strings to choose the send-permission flags; any
      * other value sends neither flag.
      */
     private String groupPref;
     /**
      * Path of the chosen group image file from the "image" extra, read by fileToBase64 when
      * creating.
      */
     private String gImage = null;
     private SelectGroupUserAdapter mAdapter = null;
     /**
      * Ids of ticked users in tap order; onItemClick removes an id that is already present, so it
      * holds no duplicates.
      */
     private ArrayList<Integer> selectedUser = null;
     /**
      * Shared by both request paths; dismissed on the UI thread by whichever outcome runs, and
      * again in onDestroy.
      */
     private ProgressDialog pd = null;
     /**
      * Logged-in user's details from MyPreference; its id is sent as "id" when creating a group.
      */
     private UserDetail myDetail = null;
     /**
      * Existing group passed as "friend_detail"; when non-null the next button switches to
      * add-members mode and this supplies the group id.
      */
     private UserDetail groupDetail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_group_user_list, 104, savedInstanceState);

         realm=Realm.getDefaultInstance();

        // cancel button
        ImageButton btnCancel = (ImageButton) findViewById(R.id.btnGroupCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // next button
        ImageButton btnCreateGroup = (ImageButton) findViewById(R.id.btnGroupNext);
        btnCreateGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With an existing group the selection is posted without the name and
                // empty-selection checks that guard creation.
                if (groupDetail != null)
                    addNewMembers();


                else if (isValidData())
                    sendToServer();
            }
        });
        Intent intent = getIntent();
        gName = intent.getStringExtra("NAME");
        gImage = intent.getStringExtra("image");
        groupPref = intent.getStringExtra("group_pref");
        // May be null or empty, in which case no user is filtered out of the list.
        List<UserDetail> exitsGroupMemberList = intent.getParcelableArrayListExtra("user_list");
        groupDetail = intent.getParcelableExtra("friend_detail");

        AppLog.Log(TAG, "onCreate", "Name :: " + gName);
        AppLog.Log(TAG, "onCreate", "image ::" + gImage);

        MyPreference pref = new MyPreference(SelectGroupUserList.this);
        myDetail = pref.getDetail();

        List<UserDetail> list = RealmAdapter.getAllUsers(realm);
        selectedUser = new ArrayList<Integer>();

        ListView lvAllUSer = (ListView) findViewById(R.id.lv_all_user_group);
        lvAllUSer.setOnItemClickListener(this);

        // drop users who are already members of the group
        if (exitsGroupMemberList != null && exitsGroupMemberList.size() != 0) {
            int len = exitsGroupMemberList.size();
            int totalMembes = list.size();

            // The labelled continue moves to the next existing member right after a match, so each
            // member removes at most one entry, and decrementing totalMembes keeps the inner bound
            // equal to the shrunk list size. Example: list ids [5,7,9], members [7]: mem=1
            // matches, list becomes [5,9], totalMembes becomes 2, search moves on.
            searchGroup:
            for (int listMember = 0; listMember < len; listMember++) {
                for (int mem = 0; mem < totalMembes; mem++) {
                    if (exitsGroupMemberList.get(listMember).getUserId() == list.get(mem).getUserId()) {
                        list.remove(mem);
                        totalMembes--;
                        continue searchGroup;
                    }
                }
            }
        }

        // The adapter holds the filtered list; onItemClick flips the selected flag on the items it
        // returns.
        mAdapter = new SelectGroupUserAdapter(getLayoutInflater(), list, SelectGroupUserList.this);
        lvAllUSer.setAdapter(mAdapter);

        manageActionBar();
    }

     /**
      * The home button enabled here is handled in onOptionsItemSelected as finish.
      */
     private void manageActionBar() {

        getSupportActionBar().setHomeButtonEnabled(true);

        // set Action Bar Title
        getSupportActionBar().setTitle(getResources().getString(R.string.select_friends));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_user_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Home closes the screen; other items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

     /**
      * Offline, only a message is shown and nothing is sent. Otherwise the dialog is shown and the
      * post runs on a worker thread with the group id, "type" "1" and the joined member ids;
      * parseTheAddMemberResponse handles the reply.
      */
     private void addNewMembers() {
        if (!Utils.isOnline(SelectGroupUserList.this)) {

            Utils.showNoInternetMessage(SelectGroupUserList.this);
        } else {
            pd = ProgressDialog.show(SelectGroupUserList.this, getResources().getString(R.string.loading), getResources().getString(
                    R.string.please_wait));
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    String membeIDS = null;
                    // The first id starts the string so there is no leading comma: selectedUser
                    // [3,8] gives "3,8".
                    for (int i = 0; i < selectedUser.size(); i++) {
                        if (membeIDS == null)
                            membeIDS = "" + selectedUser.get(i);
                        else
                            membeIDS = membeIDS + "," + selectedUser.get(i);
                    }
                    List<NameValuePair> params = new ArrayList<NameValuePair>();


                    params.add(new BasicNameValuePair("id", "" + groupDetail.getUserId()));
                    params.add(new BasicNameValuePair("type", "1"));

                    params.add(new BasicNameValuePair("membe_ids", membeIDS));
                    AppLog.Log(TAG, "addNewMembers", "Params :: " + params.toString());
                    HttpRequest httpRequest = new HttpRequest();
                    // Any exception, including JSONException thrown by parseTheAddMemberResponse,
                    // only dismisses the dialog and leaves the screen open.
                    try {
                        String response = httpRequest.postData("https://chatserver.example/join_unjoin_group.php", params);
                        parseTheAddMemberResponse(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (pd != null) {
                                    if (pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                }
                            }
                        });
                    }
                }
            });
            th.start();

        }
    }

     /**
      * Runs on the worker thread; non-JSON text or a missing "success" key throws JSONException to
      * the caller. On success the UI thread finishes this screen and starts ChatlistActivity with
      * FLAG_ACTIVITY_CLEAR_TOP, so an instance already in the back stack is reused and the
      * activities above it cleared; the dialog is then dismissed by onDestroy. On failure only the
      * dialog is dismissed.
      */
     private void parseTheAddMemberResponse(String response) throws JSONException {
        JSONObject jObj = null;
        jObj = new JSONObject(response);
        boolean sucess = jObj.getBoolean("success");
        if (sucess) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Intent loginscreen = new Intent(SelectGroupUserList.this, ChatlistActivity.class);
                    finish();
                    loginscreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginscreen);
                }
            });

        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (pd != null) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                }
            });
        }

    }

     /**
      * Both checks run before returning so the user gets a toast for each problem; false if the
      * name is empty or no user is ticked.
      */
     private boolean isValidData() {
        boolean flag = true;
        if (gName.length() == 0) {
            Utils.showToast(getString(R.string.error_text_invalid_group_name), SelectGroupUserList.this);
            flag = false;
        }
        if (selectedUser.size() == 0) {
            Utils.showToast(getString(R.string.error_zero_user_selected), SelectGroupUserList.this);
            flag = false;
        }
        return flag;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        int Uid = 0;
        // The adapter item itself is mutated, so its selected state persists while the list is
        // scrolled.
        UserDetail item = mAdapter.getItem(pos);
        Uid = item.getUserId();

        if (selectedUser.contains(Uid)) {

            // The cast selects remove(Object), which removes the id value; remove(int) would treat
            // Uid as an index.
            selectedUser.remove((Object) Uid);
            item.setSelected(false);

        } else {
            selectedUser.add(Uid);
            item.setSelected(true);
        }

        // Redraws the rows so the changed selected flag shows.
        mAdapter.notifyDataSetChanged();
    }

     /**
      * Decodes the file as an ARGB_8888 bitmap and returns Utils.encodeToBase64 of it. Any
      * exception yields null, including the NullPointerException from a null path or from a file
      * that decodes to a null bitmap.
      */
     private String fileToBase64(String srcPath) {
        String encodedImage = null;
        try {
            File imagefile = new File(srcPath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bm = BitmapFactory.decodeFile(imagefile.getAbsolutePath(),
                    options);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 90, bao);
            encodedImage = Utils.encodeToBase64(bm);
        } catch (Exception e) {
            return null;
        }
        return encodedImage;
    }

     /**
      * Offline, a toast is shown and nothing is sent. Otherwise the dialog is shown and the create
      * request, local save and result routing all run on one worker thread.
      */
     private void sendToServer() {
        if (!Utils.isOnline(SelectGroupUserList.this)) {
            Utils.showToast(getString(R.string.no_internet_connections), SelectGroupUserList.this);
        } else {
            pd = ProgressDialog.show(SelectGroupUserList.this, getResources().getString(R.string.loading), getResources().getString(
                    R.string.please_wait));

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // The worker thread needs its own Realm instance; it is closed at the end of
                    // run.
                    Realm backgroundThreadRealm = Realm.getDefaultInstance();

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // "only_the_admin_can_send_messages" sends cannot_send_msg=1 and
                    // can_send_to_admin=0; "messages_can_be_sent_only_admin" sends the reverse
                    // pair.
                    if (groupPref.equals("only_the_admin_can_send_messages")) {
                        nameValuePairs.add(new BasicNameValuePair("cannot_send_msg", "1"));
                        nameValuePairs.add(new BasicNameValuePair("can_send_to_admin", "0"));

                    } else if (groupPref.equals("messages_can_be_sent_only_admin")) {
                        nameValuePairs.add(new BasicNameValuePair("cannot_send_msg", "0"));
                        nameValuePairs.add(new BasicNameValuePair("can_send_to_admin", "1"));
                    }
                    nameValuePairs.add(new BasicNameValuePair("id", myDetail.getUserId() + ""));
                    nameValuePairs.add(new BasicNameValuePair("name", gName));
                    // An unreadable or unencodable image is sent as an empty string.
                    nameValuePairs.add(new BasicNameValuePair("image", fileToBase64(gImage) == null ? "" : fileToBase64(gImage)));

                    String membeIDS = null;
                    for (int i = 0; i < selectedUser.size(); i++) {

                        if (membeIDS == null)
                            membeIDS = "" + selectedUser.get(i);
                        else
                            membeIDS = membeIDS + "," + selectedUser.get(i);
                    }

                    nameValuePairs.add(new BasicNameValuePair("membe_ids", membeIDS));
                    HttpRequest httpRequest = new HttpRequest();
                    try {

                        String response = httpRequest.postData("https://chatserver.example/create_group.php", nameValuePairs);
                        AppLog.Log(TAG, "sendToServer", "Getting response :: " + response);
                        JSONObject jObj = null;
                        jObj = new JSONObject(response);


                        boolean sucess = jObj.getBoolean("success");
                        // On success the local record takes the same flag pair that was sent, plus
                        // id, name, admin_id and image from the "details" object; a missing key
                        // throws JSONException and goes to onFailed.
                        if (sucess) {

                            UserDetail detail = new UserDetail();
                            if (groupPref.equals("only_the_admin_can_send_messages")) {

                                detail.setCannotSendMessage(1);
                                detail.setCanSendToAdmin(0);

                            } else if (groupPref.equals("messages_can_be_sent_only_admin")) {
                                detail.setCannotSendMessage(0);
                                detail.setCanSendToAdmin(1);

                            }
                            jObj = jObj.getJSONObject("details");
                            detail.setUserId(jObj.getInt("id"));
                            detail.setName(jObj.getString("name"));
                            detail.setAdminId(jObj.getInt("admin_id"));
                            detail.setImage(jObj.getString("image"));

                            AppLog.Log(TAG, "sendToServer", "Inserting New Group :: " + detail.getName());

                            AppLog.Log(TAG, "sendToServer", "group sqlite start time :" + System.currentTimeMillis());
                            RealmAdapter.insertOrUpdateGroup(detail, backgroundThreadRealm);
                            AppLog.Log(TAG, "sendToServer", "group sqlite end time :" + System.currentTimeMillis());

                            AppLog.Log(TAG, "sendToServer", "Group Create Successfully");

                            AppLog.Log(TAG, "sendToServer", "group realm start time :" + System.currentTimeMillis());
                            RealmAdapter.insertOrUpdateGroup(detail, backgroundThreadRealm);
                            AppLog.Log(TAG, "sendToServer", "group realm end time :" + System.currentTimeMillis());

                            RealmAdapter.getAllGroups(backgroundThreadRealm);
                            onCreateGroupSuccess();


                        } else {
                            onFailed();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailed();
                    }
                    // Reached after either outcome because the catch absorbs exceptions, so the
                    // thread's Realm is closed in both cases.
                    if (backgroundThreadRealm != null && !backgroundThreadRealm.isClosed())
                        backgroundThreadRealm.close();
                }
            }).start();

        }

    }

     /**
      * Runs on the UI thread: dismisses the dialog, sends a local "message_update" broadcast, sets
      * RESULT_OK (-1) and finishes.
      */
     private void onCreateGroupSuccess() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (pd != null)
                    if (pd.isShowing())
                        pd.dismiss();

                Intent intent = new Intent("message_update");

                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                setResult(-1);
                finish();

            }
        });

    }

     /**
      * Runs on the UI thread: sets RESULT_CANCELED (0), shows a toast and dismisses the dialog,
      * leaving the screen open for another try.
      */
     private void onFailed() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setResult(0);
                Utils.showToast(getResources().getString(R.string.group_not_created), SelectGroupUserList.this);
                if (pd != null)
                    if (pd.isShowing())
                        pd.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes only the UI-thread instance; the worker thread closes its own.
        if (realm!=null && !realm.isClosed())
            realm.close();
        super.onDestroy();
        // Dismisses the dialog when the activity is destroyed while it is still showing, for
        // example after the add-members success path finishes the screen.
        if (pd != null)
            if (pd.isShowing())
                pd.dismiss();
    }

}
