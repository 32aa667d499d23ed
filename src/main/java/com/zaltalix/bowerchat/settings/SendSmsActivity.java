/*
 * Lets the user pick contacts who are not yet registered and hands them to an SMS invitation
 * service. onCreate loads registered users and unregistered numbers from Realm, drops numbers that
 * match a registered user, and starts with every remaining entry selected. selectedUser tracks the
 * picks; the item-click and select-all handlers keep it in step with each row's selected flag, the
 * count label and the select-all checkbox. The send menu item asks for confirmation and passes
 * selectedUser to SendNumbersToService; onDestroy closes the Realm opened in onCreate.
 */
package com.zaltalix.bowerchat.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltalix.bowerchat.BaseActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.adapter.SendSmsUserAdapter;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.utils.SendNumbersToService;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class SendSmsActivity extends BaseActivity implements android.widget.AdapterView.OnItemClickListener {

    private SendSmsUserAdapter mAdapter;
    private CheckBox selectAll;
    private TextView selectedCount;
    private UserDetail myDetail;
    /**
     * Holds the same UserDetail objects the adapter shows, so toggling a row here and flipping its
     * selected flag act on one object.
     */
    private ArrayList<UserDetail> selectedUser;
    private static final String TAG = "SendSmsActivity";
    Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms, 104, savedInstanceState);
        realm = Realm.getDefaultInstance();

        selectAll = (CheckBox) findViewById(R.id.cbSelectAll);
        selectedCount = (TextView) findViewById(R.id.tvSendSmsSelectedCount);

        // Status bar colouring needs API 21 (Lollipop); older versions keep the theme's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.primaryDark));
        }

        myDetail = new MyPreference(this).getDetail();
        // Registered users go into the first list, and the candidates for the SMS invitation go
        // into the second.
        List<UserDetail> usersinParsParse = RealmAdapter.getAllUsers(realm);
        List<UserDetail> allNumbers = RealmAdapter.getAllNotUsers(realm);

        // Drop numbers that already belong to registered users
        for (UserDetail users : usersinParsParse) {
            // An indexed loop lets entries be removed mid-scan; the i-- after a removal re-checks
            // the element that shifted into slot i. Matching is by substring, so a contact
            // "0612345678" is dropped when a registered user has "612345678". With no registered
            // users the loop never runs.
            for (int i = 0; i < allNumbers.size(); i++) {
                allNumbers.get(i).setSelected(true);
                if (allNumbers.get(i).getPhoneNo().contains(users.getPhoneNo())) {
                    allNumbers.remove(allNumbers.get(i));
                    i--;
                }
            }
        }

        // Everything starts selected, so the list, each row's flag, the count and select-all agree
        // before the adapter is built.
        selectedUser = new ArrayList<>();
        selectedUser.addAll(allNumbers);
        for (UserDetail number : allNumbers) {
            number.setSelected(true);
        }
        selectedCount.setText(String.valueOf(selectedUser.size()));
        selectAll.setChecked(true);

        ListView lvAllUSer = (ListView) findViewById(R.id.lv_send_sms_users);
        lvAllUSer.setOnItemClickListener(this);
        mAdapter = new SendSmsUserAdapter(getLayoutInflater(), allNumbers, this);
        lvAllUSer.setAdapter(mAdapter);

        manageActionBar();

        // A final reference so the click listener below can refill the selection from the full
        // list.
        final List<UserDetail> finalAllNumbers = allNumbers;
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already shows the state after the click. Checked refills selectedUser
                // from the full list and flags rows as selected. Unchecked clears the flags and
                // then the list.
                if (selectAll.isChecked()) {
                    selectedUser.clear();
                    selectedUser.addAll(finalAllNumbers);
                    selectAll.setChecked(true);
                    for (int i = 0; i < selectedUser.size(); i++) {
                        mAdapter.getItem(i).setSelected(true);
                    }
                    selectedCount.setText(String.valueOf(selectedUser.size()));
                } else {
                    // The flags are cleared before selectedUser is emptied, because its size
                    // bounds this loop.
                    for (int i = 0; i < selectedUser.size(); i++) {
                        mAdapter.getItem(i).setSelected(false);
                    }
                    selectedUser.clear();
                    selectAll.setChecked(false);
                    selectedCount.setText(String.valueOf(selectedUser.size()));
                }
                // Redraws the rows so their checkmarks match the new flags.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        UserDetail user = mAdapter.getItem(position);
        user.getUserId();

        // Toggles the tapped row. With 3 rows and 2 picked, tapping the third makes the size 3,
        // which equals getCount, so select-all gets ticked. Removing any row unticks it.
        if (selectedUser.contains(user)) {
            selectedUser.remove(user);
            user.setSelected(false);
            selectedCount.setText(String.valueOf(selectedUser.size()));
            selectAll.setChecked(false);
        } else {
            selectedUser.add(user);
            user.setSelected(true);
            selectedCount.setText(String.valueOf(selectedUser.size()));
            if (selectedUser.size() == mAdapter.getCount()) {
                selectAll.setChecked(true);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send_sms, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.action_send_sms:
                // An empty selection shows a toast instead of the confirmation dialog.
                if (selectedUser.size() > 0) {
                    new AlertDialog.Builder(SendSmsActivity.this)
                            .setMessage(getResources().getString(R.string.sms_is_sending) + myDetail.getName() + " " + getResources().getString(R.string.sms_message))
                            .setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The service receives the live selectedUser list at the
                                    // moment the user confirms, not when the dialog opened.
                                    SendNumbersToService.sendNumbersToSmsService(selectedUser, SendSmsActivity.this);
                                    finish();
                                }
                            }).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    Toast.makeText(SendSmsActivity.this, getResources().getString(R.string.at_least_one_number),
                            Toast.LENGTH_SHORT).show();
                }
                // In both branches the event then goes to the base class, and its result is
                // returned.
                ret = super.onOptionsItemSelected(item);
                break;
            case android.R.id.home:
                // The up arrow closes the screen, and ret stays true.
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }


    private void manageActionBar() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.share_with_sms));
    }

    @Override
    protected void onDestroy() {
        // Closes the Realm opened in onCreate, unless it is missing or already closed.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();
    }
}
