/*
 * Builds an invite list from the phone's contacts. At creation, each e-mail row of the contacts
 * provider, sorted by display name, becomes a UserDetail holding a name and an address. A tap
 * flips a contact's selected flag. The send menu item joins the selected addresses into one
 * mailto: intent that carries the SMS invitation text, while the top text view opens
 * SendSmsActivity instead. Mode 104 gives the back arrow.
 */
package com.zaltalix.bowerchat;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltalix.bowerchat.adapter.ShareWithEmailAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.settings.SendSmsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The invite screen of the chat list menu: "Invite by SMS" opens SendSmsActivity; below it the
 * phone's contacts that have an e-mail address, to invite the selected ones by e-mail.
 */
public class ShareActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = ShareActivity.class.getSimpleName();
    private ShareWithEmailAdapter mAdapter;
    private List<UserDetail> emailContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share, 104, savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.invite_to_bower));

        findViewById(R.id.tv_share_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShareActivity.this, SendSmsActivity.class));
            }
        });

        emailContacts = new ArrayList<>();
        // The Email table has one row per address, so a contact with two addresses appears twice,
        // once for each address. Reading this table needs the contacts read permission.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " ASC");
        // A null cursor leaves the list empty, so the screen then offers only the SMS invite.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserDetail contact = new UserDetail();
                contact.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME)));
                contact.setEmail(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)));
                emailContacts.add(contact);
            }
            cursor.close();
        }
        AppLog.Log(TAG, "onCreate", "E-mail contacts :: " + emailContacts.size());

        ListView lvEmail = (ListView) findViewById(R.id.lv_share_email);
        lvEmail.setOnItemClickListener(this);
        mAdapter = new ShareWithEmailAdapter(getLayoutInflater(), emailContacts, this);
        lvEmail.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Each tap flips the selection, and the redraw that follows shows the new state of the
        // row.
        UserDetail contact = mAdapter.getItem(position);
        contact.setSelected(!contact.isSelected());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send_sms, menu);
        return true;
    }

    /**
     * Sends the invitation text of the SMS invites to the selected addresses through the phone's
     * e-mail app.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu is the SMS screen's, so its send item starts the e-mail here.
        if (item.getItemId() == R.id.action_send_sms) {
            StringBuilder addresses = new StringBuilder();
            for (UserDetail contact : emailContacts) {
                if (contact.isSelected()) {
                    if (addresses.length() > 0) {
                        addresses.append(",");
                    }
                    addresses.append(contact.getEmail());
                }
            }
            // With nothing selected, a toast asks for a choice and no mail starts; returning true
            // still marks the item as handled.
            if (addresses.length() == 0) {
                Toast.makeText(this, getString(R.string.error_zero_user_selected), Toast.LENGTH_SHORT).show();
                return true;
            }
            UserDetail myDetail = new MyPreference(this).getDetail();
            // SENDTO with a mailto: URI lets only e-mail apps answer. The body is the user's own
            // name, then the SMS invitation text, then the playurl string.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + addresses));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_to_bower));
            intent.putExtra(Intent.EXTRA_TEXT, myDetail.getName() + " " + getString(R.string.sms_message) + " " + getString(R.string.playurl));
            startActivity(intent);
            return true;
        }
        // Other items, the back arrow among them, go to BaseActivity.
        return super.onOptionsItemSelected(item);
    }
}
