/*
 * Shows a group's members and lets the user act on them: the admin can add members and remove any
 * non-admin member, while others can only text or dial. The group comes from the "friend_detail"
 * extra, and the member list is read through RealmAdapter in onCreate and read again in every
 * onResume. Removal posts to the server on a worker thread and parses the JSON reply. On success
 * it updates the list, the adapter and Realm, then returns to ChatlistActivity. The progress
 * dialog pd is shown before the request and dismissed on the UI thread on every outcome.
 */
package com.zaltalix.bowerchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltalix.bowerchat.adapter.GroupMemberAdapter;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.internet.HttpRequest;
import com.zaltalix.bowerchat.models.UserDetail;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailMembersActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set only when the group extra is present; fillUserList also uses it.
     */
    private ListView lvMembers;
    private UserDetail myDetail;
    private UserDetail groupDetail;
    /**
     * Shared by the adapter, the row-click positions, the add-members intent and removal;
     * fillUserList replaces it with a fresh query.
     */
    private ArrayList<UserDetail> memberList;
    private GroupMemberAdapter mGroupMemberAdapter;
    Activity activity;
    /**
     * Opened in onCreate for the member queries and the member delete, closed in onDestroy.
     */
    Realm realm;
    TextView tvOnlyAdminCanSeeGroupMembers;
    /**
     * Created on the UI thread in removeUsers and dismissed from Runnables posted back by the
     * worker thread.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail_members, 105, savedInstanceState);
        realm = Realm.getDefaultInstance();
        activity = this;

        MyPreference myPreference = new MyPreference(GroupDetailMembersActivity.this);
        myDetail = myPreference.getDetail();
        groupDetail = getIntent().getParcelableExtra("friend_detail");
        // Without the group extra, none of the views below are set up.
        if (groupDetail != null) {
            manageActionBar();
            lvMembers = (ListView) findViewById(R.id.lv_group_members);
            memberList = RealmAdapter.getGroupMembers(groupDetail.getUserId(), realm);

            tvOnlyAdminCanSeeGroupMembers = (TextView) findViewById(R.id.tv_only_admin_can_see);
            TextView tvAddMember = (TextView) findViewById(R.id.tv_add_new_members);
            tvAddMember.setOnClickListener(this);
            // Only the group admin sees the add-members link.
            if (myDetail.getUserId() == groupDetail.getAdminID()) {
                tvAddMember.setVisibility(View.VISIBLE);
            } else {
                tvAddMember.setVisibility(View.GONE);
            }
            // Non-admins see a notice instead of the member list when getCannotSendMessage is 0
            // and getCanSendToAdmin is 1. For example, flags 0 and 1 for a non-admin hide the
            // list, while an admin always sees it.
            if (groupDetail.getCannotSendMessage() == 0 && groupDetail.getCanSendToAdmin() == 1 && myDetail.getUserId() != groupDetail.getAdminID()) {
                lvMembers.setVisibility(View.GONE);
                tvOnlyAdminCanSeeGroupMembers.setVisibility(View.VISIBLE);
            } else {
                lvMembers.setVisibility(View.VISIBLE);
                tvOnlyAdminCanSeeGroupMembers.setVisibility(View.GONE);
            }
            // onResume runs after onCreate and calls fillUserList, which replaces this adapter
            // with a freshly built one.
            mGroupMemberAdapter = new GroupMemberAdapter(this, memberList, myDetail, groupDetail);
            lvMembers.setAdapter(mGroupMemberAdapter);
            lvMembers.setOnItemClickListener(this);
        }
    }

    /**
     * Colours the status bar where supported, enables the home button and titles the bar with the
     * group name.
     */
    private void manageActionBar() {
        if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.primaryDark));
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        if (groupDetail == null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.groupDetail));

        } else {
            getSupportActionBar().setTitle(groupDetail.getName());
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_new_members:
                goToAddingNewMembers();
                break;
        }
    }

    /**
     * Passes the current members and the group on to SelectGroupUserList.
     */
    private void goToAddingNewMembers() {
        Intent intent = new Intent(activity, SelectGroupUserList.class);
        intent.putParcelableArrayListExtra("user_list", memberList);
        intent.putExtra("friend_detail", groupDetail);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The admin gets remove, text and call options for other members, and tapping the admin's
        // own row does nothing. Everyone else gets only text and call.
        if (myDetail.getUserId() == groupDetail.getAdminID()) {
            if (memberList.get(position).getUserId() != groupDetail.getAdminID()) {
                showAdminDialog(memberList.get(position));
            }
        } else {
            showDialog(memberList.get(position));
        }
    }

    private void showDialog(final UserDetail detail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String[] items = {getString(R.string.group_send_message) + " " + detail.getName(),
                getString(R.string.group_call) + " " + detail.getName()};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        sendMessage(detail);
                        break;
                    case 1:
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + detail.getPhoneCode() + detail.getPhoneNo()));
                        startActivity(callIntent);
                        break;

                }
            }

        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showAdminDialog(final UserDetail detail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String[] items = {getString(R.string.group_remove) + " " + detail.getName(),
                getString(R.string.group_send_message) + " " + detail.getName(),
                getString(R.string.group_call) + " " + detail.getName()};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Indexes are shifted by one compared with showDialog because remove is the first
                // item here.
                switch (which) {
                    case 0:
                        removeUsers(detail);
                        break;
                    case 1:
                        sendMessage(detail);
                        break;
                    case 2:
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + detail.getPhoneCode() + detail.getPhoneNo()));
                        startActivity(callIntent);
                        break;

                }
            }

        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void sendMessage(UserDetail detail) {
        // The smsto URI opens a messaging app addressed to the member, with a preset body text.
        Uri uri = Uri.parse("smsto:" + detail.getPhoneCode() + detail.getPhoneNo());
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", getString(R.string.text_message_body));
        startActivity(it);
    }

    private void removeUsers(final UserDetail userDetail) {

        // When offline, only the no-internet message is shown and no request is sent.
        if (!Utils.isOnline(activity))
            Utils.showNoInternetMessage(activity);
        else {
            pd = ProgressDialog.show(activity, getResources().getString(R.string.loading), getResources().getString(R.string.please_wait));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The form fields are the group id, a type of 0 and the member id, with keys
                    // sent exactly as written.
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("id", "" + GroupDetailMembersActivity.this.groupDetail.getUserId()));
                    params.add(new BasicNameValuePair("type", "" + 0));
                    params.add(new BasicNameValuePair("membe_ids", "" + userDetail.getUserId()));
                    HttpRequest req = new HttpRequest();
                    try {
                        String result = req.postData("https://chat.example/join_unjoin_group.php", params);
                        // This runs on the worker thread; parseTheRemoveMemberResponse posts every
                        // UI change back through runOnUiThread.
                        parseTheRemoveMemberResponse(result, userDetail);
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private void parseTheRemoveMemberResponse(String result, final UserDetail userDetail) throws JSONException {
        final JSONObject jsonObject = new JSONObject(result);
        // With success true, four known server messages map to localized strings and any other
        // message is shown as received. The member is removed in every case, even if reading
        // "message" throws.
        if (jsonObject.getBoolean("success")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    try {
                        if (jsonObject.getString("message").equals("Required fields must not be blank")) {
                            Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.required_fields_must_not_be_blank), Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.getString("message").equals("Group is deleted.")) {
                            Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.group_deleted), Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.getString("message").equals("Sorry, Group not found.")) {
                            Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.group_not_found), Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.getString("message").equals("No registered user found.")) {
                            Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.no_registered_user_found), Toast.LENGTH_SHORT).show();
                        } else {
                            Utils.showToast(jsonObject.getString("message"), activity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The local list, the adapter and Realm are updated before the activity
                    // finishes. FLAG_ACTIVITY_CLEAR_TOP then clears activities above an existing
                    // ChatlistActivity instance in the task.
                    memberList.remove(userDetail);
                    mGroupMemberAdapter.notifyDataSetChanged();
                    RealmAdapter.deleteUserFromGropup(userDetail.getUserId(), groupDetail.getUserId(), realm);
                    Intent loginscreen = new Intent(activity, ChatlistActivity.class);
                    finish();
                    loginscreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginscreen);
                }
            });

        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // optString returns an empty string when "message" is missing, so this path
                    // cannot throw.
                    Utils.showToast(jsonObject.optString("message"), activity);
                }
            });
        }
    }

    /**
     * Re-reading the members on every resume makes Realm changes made while another screen was on
     * top show up on return.
     */
    public void onResume() {
        fillUserList();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the Realm opened in onCreate, if it is still open.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();
    }

    /**
     * Builds a new adapter from the fresh query rather than notifying the old one, and re-attaches
     * the click listener.
     */
    private void fillUserList() {
        memberList = RealmAdapter.getGroupMembers(groupDetail.getUserId(), realm);
        mGroupMemberAdapter = new GroupMemberAdapter(this, memberList, myDetail, groupDetail);
        lvMembers.setAdapter(mGroupMemberAdapter);
        lvMembers.setOnItemClickListener(this);
    }
}
