/*
 * Shows the members of one broadcast list, which are read from Realm by the id of the list passed
 * in the "friend_detail" parcelable extra. The current user, taken from MyPreference, is compared
 * with the list's admin id. The admin sees the add-members link and, on tapping another member,
 * gets remove, SMS and dial options; other users get only SMS and dial. onResume reloads the
 * members, writes a comma-joined name back to Realm, updates the title count and replaces the
 * adapter, so changes made in SelectBroadcastUserList show on return. The Realm instance lives
 * from onCreate to onDestroy.
 */
package com.zaltalix.bowerchat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltalix.bowerchat.adapter.GroupMemberAdapter;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.UserDetail;

import io.realm.Realm;

import java.util.ArrayList;

public class BroadcastDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

  private GroupMemberAdapter mGroupMemberAdapter;
  private ListView lvMembers;
  private ArrayList<UserDetail> memberList;
  /**
   * The broadcast list itself: its user id is the list id used in every Realm call here, and its
   * admin id decides which options appear.
   */
  private UserDetail groupDetail;
  private UserDetail myDetail;
  Realm realm;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_broadcast_detail, 105, savedInstanceState);
    realm = Realm.getDefaultInstance();
    myDetail = new MyPreference(BroadcastDetailActivity.this).getDetail();
    groupDetail = getIntent().getParcelableExtra("friend_detail");
    lvMembers = (ListView) findViewById(R.id.lv_group_members);
    // Loaded here for the first adapter; onResume, which runs after onCreate, loads the list again
    // and replaces the adapter.
    memberList = RealmAdapter.getBroadcastMembers(groupDetail.getUserId(), realm);

    TextView tvAddMember = (TextView) findViewById(R.id.tv_add_new_members);
    if (tvAddMember != null) {
      tvAddMember.setOnClickListener(this);
    }

    if (myDetail.getUserId() == groupDetail.getAdminID()) {
      if (tvAddMember != null) {
        tvAddMember.setVisibility(View.VISIBLE);
      }
    } else {
      if (tvAddMember != null) {
        tvAddMember.setVisibility(View.GONE);
      }
    }

    mGroupMemberAdapter = new GroupMemberAdapter(BroadcastDetailActivity.this, memberList, myDetail, groupDetail);
    lvMembers.setAdapter(mGroupMemberAdapter);
    lvMembers.setOnItemClickListener(BroadcastDetailActivity.this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_add_new_members:
        //lets go to adding members
        goToAddingNewMembers();
        break;

      default:
        break;
    }
  }

  @Override
  protected void onDestroy() {
    if (realm != null) {
      if (!realm.isClosed()) {
        realm.close();
      }
    }
    super.onDestroy();
  }

  private void goToAddingNewMembers() {

    Intent intent = new Intent(BroadcastDetailActivity.this, SelectBroadcastUserList.class);
    // The current members are passed along so the selection screen starts from them.
    intent.putParcelableArrayListExtra("user_list", memberList);
    intent.putExtra("friend_detail", groupDetail);
    startActivity(intent);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // For the admin, tapping the admin's own row opens no dialog.
    if (myDetail.getUserId() == groupDetail.getAdminID()) {
      if (memberList.get(position).getUserId() != groupDetail.getAdminID()) {
        final UserDetail detail = memberList.get(position);
        showAdminDialog(detail);
      }
    } else {
      final UserDetail detail = memberList.get(position);
      showDialog(detail);
    }
  }

  private void showDialog(final UserDetail detail) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    String[] items = {getString(R.string.group_send_message) + " " + detail.getName(),
        getString(R.string.group_call) + " " + detail.getName()};
    builder.setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Indices follow the items array: 0 opens SMS and 1 opens the dialer.
        switch (which) {
          case 0:
            sendMessage(detail);
            break;
          case 1:
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in. For example, code "91"
            // and number "12345" give "tel:9112345". No call is placed until the user confirms it.
            callIntent.setData(Uri.parse("tel:" + detail.getPhoneCode() + detail.getPhoneNo()));
            startActivity(callIntent);
            break;
          default:
            break;
        }
      }
    });

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  private void showAdminDialog(final UserDetail detail) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    String[] items = {getString(R.string.broadcast_remove) + " " + detail.getName(),
        getString(R.string.group_send_message) + " " + detail.getName(),
        getString(R.string.group_call) + " " + detail.getName()};
    builder.setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Indices follow the three items: 0 removes the member, 1 opens SMS and 2 opens the
        // dialer.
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
          default:
            break;
        }
      }
    });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  private void sendMessage(UserDetail detail) {
    // An smsto: URI with ACTION_SENDTO opens a messaging app addressed to the member, and the
    // sms_body extra pre-fills the text.
    Uri uri = Uri.parse("smsto:" + detail.getPhoneCode() + detail.getPhoneNo());
    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
    sendIntent.putExtra("sms_body", (getString(R.string.text_message_body)));
    startActivity(sendIntent);
  }

  private void removeUsers(UserDetail userDetail) {
    if (!Utils.isOnline(this)) {
      Utils.showNoInternetMessage(this);
      return;
    }
    final ProgressDialog pd = ProgressDialog.show(this, getResources().getString(R.string.loading),
        getResources().getString(R.string.please_wait));
    // The list id is set on the member before the delete call, which receives only the member and
    // the Realm.
    userDetail.setGroupId(groupDetail.getUserId());
    RealmAdapter.deleteBroadcastMember(userDetail, realm);
    // The tapped object came from this same list, so remove finds it. The adapter and the title
    // are then refreshed from the shorter list.
    memberList.remove(userDetail);
    mGroupMemberAdapter.notifyDataSetChanged();
    if (getSupportActionBar() != null) {
      // With 3 members left, the title reads "3 " followed by the receiver label.
      getSupportActionBar()
          .setTitle(String.valueOf(memberList.size() + " " + getResources().getString(R.string.text_receiver)));
    }
    pd.dismiss();
  }

  @Override
  public void onResume() {
    fillUserList();
    super.onResume();
  }

  private void fillUserList() {
    memberList = RealmAdapter.getBroadcastMembers(groupDetail.getUserId(), realm);
    // Names are joined with commas and no trailing comma: members A, B and C give "A,B,C", and an
    // empty list gives an empty name.
    String gName = "";
    for (int i = 0; i < memberList.size(); i++) {
      gName += memberList.get(i).getName();
      if (i + 1 != memberList.size()) {
        gName += ",";
      }
    }
    // The broadcast's stored name follows its current members each time the screen resumes.
    RealmAdapter.updateBroadcastName(gName, groupDetail.getUserId(), realm);
    if (getSupportActionBar() != null) {
      getSupportActionBar()
          .setTitle(String.valueOf(memberList.size() + " " + getResources().getString(R.string.text_receiver)));
    }
    mGroupMemberAdapter = new GroupMemberAdapter(BroadcastDetailActivity.this, memberList, myDetail, groupDetail);
    lvMembers.setAdapter(mGroupMemberAdapter);
    lvMembers.setOnItemClickListener(BroadcastDetailActivity.this);
  }
}
