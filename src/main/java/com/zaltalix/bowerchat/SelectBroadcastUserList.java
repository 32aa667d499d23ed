/*
 * Lets the user pick contacts from the local Realm user list. The picks either create a new
 * broadcast list, which needs at least two recipients, or are added as members to an existing
 * broadcast passed as "friend_detail". Users in the passed "user_list" are hidden first. Each tap
 * toggles a user in selectedUser and mirrors that on the user's selected flag for the adapter.
 * Saving writes to Realm, sends a "message_update" local broadcast, opens the chat for a new
 * broadcast and finishes with RESULT_OK. The Realm instance opened in onCreate is closed in
 * onDestroy.
 */
package com.zaltalix.bowerchat;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.UserDetail;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class SelectBroadcastUserList extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = SelectBroadcastUserList.class.getSimpleName();

    /**
     * All stored users minus existing members. Adapter positions index into this list.
     */
    private List<UserDetail> list;
    private SelectGroupUserAdapter mAdapter;

    /**
     * Filled from the "NAME" extra, but insertBroadcastToLocal overwrites it with the joined
     * member names.
     */
    private String gName;
    private String gImage;
    private ProgressDialog pd;

    /**
     * A non-null groupDetail means members are added to that broadcast instead of creating a new
     * one.
     */
    private UserDetail myDetail, groupDetail;
    Realm realm;
    private ArrayList<UserDetail> selectedUser;
    /**
     * Non-null only after insertBroadcastToLocal runs. onCreateGroupSuccess uses it to decide
     * whether to open the new chat.
     */
    UserDetail newBroadast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_broadcast_user_list, 104, savedInstanceState);

        realm = Realm.getDefaultInstance();
        ImageButton btnCancel = (ImageButton) findViewById(R.id.btnGroupCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageButton btnCreateGroup = (ImageButton) findViewById(R.id.btnGroupNext);

        groupDetail = getIntent().getParcelableExtra("friend_detail");
        btnCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding to an existing broadcast has no minimum. A new broadcast first has to
                // pass isValidData.
                if (groupDetail != null) {
                    insertBroadCastMembersToExisting();
                } else {
                    if (isValidData()) {
                        insertBroadcastToLocal();
                    }
                }
            }
        });

        Intent intent = getIntent();
        gName = intent.getStringExtra("NAME");
        List<UserDetail> exitsGroupMemberList = intent.getParcelableArrayListExtra("user_list");

        groupDetail = intent.getParcelableExtra("friend_detail");
        myDetail = new MyPreference(this).getDetail();
        list = RealmAdapter.getAllUsers(realm);

        selectedUser = new ArrayList<>();

        ListView lvAllUSer = (ListView) findViewById(R.id.lv_all_user_group);
        lvAllUSer.setOnItemClickListener(this);

        // hide users that are already members
        if (exitsGroupMemberList != null && exitsGroupMemberList.size() != 0) {
            int length = exitsGroupMemberList.size();
            int totalMembes = list.size();
            // For each existing member, the first user with the same id is removed, then the inner
            // loop stops. Example: list ids [3,5,8] with member 5 removes index 1, leaving [3,8].
            for (int i = 0; i < length; i++) {
                for (int j = 0; j < totalMembes; j++) {
                    if (exitsGroupMemberList.get(i).getUserId() == list.get(j).getUserId()) {
                        list.remove(j);
                        j--;
                        totalMembes--;
                        break;
                    }
                }
            }
        }

        mAdapter = new SelectGroupUserAdapter(getLayoutInflater(), list, this);
        lvAllUSer.setAdapter(mAdapter);

        manageActionBar();
    }

    private void manageActionBar() {
        getSupportActionBar().setHomeButtonEnabled(true);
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
        boolean isSuccess = true;

        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                isSuccess = super.onOptionsItemSelected(item);
                break;
        }
        return isSuccess;
    }

    private boolean isValidData() {
        boolean isSuccess = true;

        // Zero or one pick is rejected with the at_least_two_user toast, so a new broadcast always
        // has two or more recipients.
        if (selectedUser.size() == 0 || selectedUser.size() == 1) {
            Utils.showToast(getString(R.string.at_least_two_user), this);
            isSuccess = false;
        }

        return isSuccess;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
        boolean isRemove = false;
        UserDetail model = mAdapter.getItem(position);
        Integer itemID = model.getUserId();
        for (int i = 0; i < selectedUser.size(); i++) {
            if (selectedUser.get(i).getUserId() == itemID) {
                selectedUser.remove(i);
                isRemove = true;
                model.setSelected(false);
            }
        }

        if (!isRemove) {
            selectedUser.add(list.get(position));
            model.setSelected(true);
        }

        mAdapter.notifyDataSetChanged();
    }

    private void insertBroadcastToLocal() {
        // Offline, only a toast is shown and nothing is saved.
        if (!Utils.isOnline(this)) {
            Utils.showToast(getString(R.string.no_internet_connections), this);
        } else {
            pd = ProgressDialog.show(this, getResources().getString(R.string.loading),
                    getResources().getString(R.string.please_wait));

            newBroadast = new UserDetail();
            newBroadast.setAdminId(myDetail.getUserId());
            newBroadast.setIsGroup(true);
            newBroadast.setCanSendToAdmin(0);
            newBroadast.setCannotSendMessage(0);
            gName = "";
            // build the broadcast name from the selected users
            for (int i = 0; i < selectedUser.size(); i++) {
                gName += selectedUser.get(i).getName();
                if (i + 1 != selectedUser.size())
                    gName += ",";
            }
            newBroadast.setName(gName);
            newBroadast.setStatus("new broadcast");
            newBroadast.setImage("group/default_broadcast.jpg");
            // The same id serves as both user id and group id. insertBroadCastMembersToExisting
            // relies on that when it reads groupDetail.getUserId as the group id.
            int nextID = RealmAdapter.getNextBroadcastID(realm);
            newBroadast.setUserId(nextID);
            newBroadast.setGroupId(nextID);

            // save to local database
            RealmAdapter.insertOrUpdateBroadcast(newBroadast, realm);

            for (int i = 0; i < selectedUser.size(); i++) {
                UserDetail model = selectedUser.get(i);
                // This changes the selected UserDetail objects themselves, which are also entries
                // of the list the adapter shows.
                model.setGroupId(nextID);
                RealmAdapter.insertUpdateBroadcastMember(model, realm);
            }

            onCreateGroupSuccess();
        }
    }

    void insertBroadCastMembersToExisting() {
        // No minimum count here: with nothing selected, it just reports success and finishes.
        for (int i = 0; i < selectedUser.size(); i++) {
            UserDetail model = selectedUser.get(i);
            model.setGroupId(groupDetail.getUserId());
            RealmAdapter.insertUpdateBroadcastMember(model, realm);
        }
        onCreateGroupSuccess();
    }

    private void onCreateGroupSuccess() {
        // Posted to the UI thread, so dialog dismissal, broadcasting and starting activities
        // happen there whatever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                // Notifies receivers registered for "message_update" through
                // LocalBroadcastManager.
                Intent intent = new Intent("message_update");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                // Only the new-broadcast path opens ChatBroadcastActivity. Adding members to an
                // existing broadcast just returns RESULT_OK.
                if (newBroadast != null) {
                    Intent i = new Intent(SelectBroadcastUserList.this, ChatBroadcastActivity.class);
                    i.putExtra("friend_detail", newBroadast);
                    startActivity(i);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void onFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_CANCELED);
                Utils.showToast(getResources().getString(R.string.group_not_created), SelectBroadcastUserList.this);
                if (pd != null && pd.isShowing())
                    pd.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here too, so it is not left attached to a destroyed activity.
        if (pd != null && pd.isShowing())
            pd.dismiss();
        // Releases the instance opened in onCreate. The isClosed check keeps a second close from
        // running.
        if (realm != null && !realm.isClosed())
            realm.close();
    }
}
