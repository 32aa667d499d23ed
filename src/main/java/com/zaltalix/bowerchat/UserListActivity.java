/*
 * Shows two lists drawn from the local Realm database: recent personal chats, and app users
 * followed by phone contacts who are not users. refreshContent builds both lists with fresh
 * adapters and wires the search box, so it must run after onCreateOptionsMenu has set the search
 * field; the menu callback calls it, and so does a swipe refresh. A local broadcast with action
 * contact_list_updated rebuilds only the users-and-contacts list, using the same duplicate-removal
 * rule. One Realm instance and the receiver are created in onCreate and released in onDestroy. Two
 * address-book readers turn device contacts into "name,number,number" entries.
 */
package com.zaltalix.bowerchat;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltalix.bowerchat.adapter.FavoriteListAdapter;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.SwipeRefreshLayoutToggleScrollListener;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.itemanimator.CustomItemAnimator;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.services.ContactUpdateServices;

import io.realm.Realm;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Activity that will show Favorite list
 */


public class UserListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = UserListActivity.class.getSimpleName();
    /**
     * Signed-in user's details from preferences; updateGroupsDetails sends its user id.
     */
    private UserDetail myDetail;
    private RecyclerView rvFavorite;
    private FavoriteListAdapter mFavoriteListAdapter;
    /**
     * Assigned only in onCreateOptionsMenu; refreshContent dereferences it, so refreshContent must
     * not run before the menu exists.
     */
    private SearchView search;
    private RecyclerView rvFrequentlyChats;
    private EditText etSearch;
    private TextView tvLoadingMessage;
    private ProgressBar pBar;
    /**
     * Merged list: app users first, then non-user contacts. Assigned in refreshContent, then
     * cleared and refilled in place by the broadcast receiver.
     */
    private List<UserDetail> mFavList;
    private List<UserDetail> mNotUserList;
    private Thread mLastSeenUpdate;
    /**
     * Kept so onDestroy can unregister the same receiver instance registered for both actions.
     */
    private BroadcastReceiver mReceiver;
    SwipeRefreshLayout swipeLayout;
    /**
     * Shared by every RealmAdapter query and both list adapters; open from onCreate until
     * onDestroy.
     */
    Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userlist,101, savedInstanceState);

        myDetail = new MyPreference(this).getDetail();
        manageActionBar();
        // Opened before any query, because refreshContent and the receiver both read through this
        // instance.
        realm = Realm.getDefaultInstance();
        rvFavorite = (RecyclerView) findViewById(R.id.list);
        rvFavorite.setLayoutManager(new LinearLayoutManager(this));
        rvFavorite.setItemAnimator(new CustomItemAnimator());

        rvFrequentlyChats = (RecyclerView) findViewById(R.id.rv_frequently_list);
        // The frequent-chats list uses a LinearLayoutManager from the org.solovyev library, held
        // through the support-library type it is assigned to.
        LinearLayoutManager linearLayoutManager = new org.solovyev.android.views.llm.LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        rvFrequentlyChats.setLayoutManager(linearLayoutManager);
        rvFrequentlyChats.setItemAnimator(new CustomItemAnimator());

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        // Scheme colors for animation
        swipeLayout.setColorSchemeColors(
                ContextCompat.getColor(getApplicationContext(), R.color.blue));

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });
        rvFavorite.addOnScrollListener(new SwipeRefreshLayoutToggleScrollListener(swipeLayout));

        // Registered once per creation; onDestroy unregisters it through mReceiver.
        registerRecievers();
    }


    /**
     * Rebuilds both lists synchronously on the UI thread, replaces their adapters, rebinds the
     * search listeners, then starts the contact upload service. Both adapters start empty and are
     * filled with addLists.
     */
    public void refreshContent() {
        swipeLayout.setRefreshing(true);
        AppLog.Log(TAG, "refreshContent", "Refresh Content UserlistActivity " );

        List<UserDetail> frequentlyUserList = RealmAdapter.getPersonalChats(realm, UserListActivity.this);

        // Keep only chats that have a message, plus groups
        for (int x = frequentlyUserList.size() - 1; x >= 0; x--) {
            if (frequentlyUserList.get(x).getLastMessage() == null &&
                    !frequentlyUserList.get(x).isGroup())

                frequentlyUserList.remove(frequentlyUserList.get(x));
        }

        FavoriteListAdapter frequentlyAdapter = new FavoriteListAdapter(new ArrayList<UserDetail>(), R.layout.row_user_list,
                UserListActivity.this, getApplicationContext(), realm);
        frequentlyAdapter.addLists(frequentlyUserList);
        rvFrequentlyChats.setAdapter(frequentlyAdapter);

        mFavList = RealmAdapter.getAllUsers(realm);
        mNotUserList = RealmAdapter.getAllNotUsers(realm);

        // Drop non-users whose phone number already belongs to a user
        for (UserDetail aFav : mFavList) {
            for (int y = 0; y < mNotUserList.size(); y++) {
                if (mNotUserList.get(y).getPhoneNo().contains(aFav.getPhoneNo())) {
                    mNotUserList.remove(mNotUserList.get(y));
                    y--;
                }
            }
        }
        // Non-users are appended after all users, so users always come first in the list.
        mFavList.addAll(mNotUserList);

        rvFavorite.setItemAnimator(new CustomItemAnimator());
        mFavoriteListAdapter = new FavoriteListAdapter(new ArrayList<UserDetail>(), R.layout.row_user_list,
                UserListActivity.this, getApplicationContext(), realm);
        mFavoriteListAdapter.addLists(mFavList);
        rvFavorite.setAdapter(mFavoriteListAdapter);
        AppLog.Log(TAG, "refreshContent", "2: "+String.valueOf(mFavList.size()));
        // Typing and submitting both run the adapter's filter with the current text. The field is
        // read at call time, so the filter always targets the newest adapter.
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            public boolean onQueryTextChange(String newText) {
                mFavoriteListAdapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                mFavoriteListAdapter.getFilter().filter(newText);
                return true;
            }
        });
        // Returning false keeps SearchView's default close handling, which clears the text and
        // collapses the view, after the adapter refreshes.
        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mFavoriteListAdapter.refresh();
                return false;
            }
        });

        // The spinner is cleared right away, because every step above runs synchronously before
        // this line.
        swipeLayout.setRefreshing(false);
        // Starts ContactUpdateServices on every refresh, including the refresh triggered from menu
        // creation.
        fetchAllContactAndSendItServer();
    }

    @SuppressLint("NewApi")
    public void animateActivity(UserDetail userDetail, View appIcon) {
        final Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("friend_detail", userDetail);
        startActivity(intent);
    }

    /**
     * Method to do certain action related to ActionBar
     */
    private void manageActionBar() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.user_list));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Content is built here, not in onCreate, because refreshContent needs the SearchView from
        // this menu. If the menu is invalidated, this runs again and the lists are rebuilt.
        getMenuInflater().inflate(R.menu.user_list, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        search = (SearchView) menu.findItem(R.id.search).getActionView();
        search.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        refreshContent();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button closes this activity; any other item goes to the superclass.
        switch (item.getItemId()) {
            // handle back button

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
    }


    private void updateGroupsDetails() {
        AHttpRequest aHttpRequest = new AHttpRequest(this);
        // Concatenating with "" turns the user id into the string the request expects.
        aHttpRequest.updateAllGroupsDetail(myDetail.getUserId() + "");
    }

    /**
     * Hands contact collection and upload to ContactUpdateServices; the screen gets updated data
     * when contact_list_updated is broadcast.
     */
    private void fetchAllContactAndSendItServer() {
        Intent intent = new Intent(this, ContactUpdateServices.class);
        startService(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Returns one "name,number,number…" string per contact that has a phone number, in
     * address-book order. It returns null when the address book is empty or no contact has a
     * number. Arrays.asList gives a fixed-size list.
     */
    public List<String> fetchContactsWithName2

            () {
        StringBuilder output;
        String phoneNo;
        String name;
        StringBuffer stringBuffer = new StringBuffer();
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        // The first contact with a number starts the builder; every later one is prefixed with
        // ';'. This gives entries like "Ann,5550102030;Bob,5550104040".
        if (cursor.getCount() > 0) {
            output = null;
            while (cursor.moveToNext()) {
                String contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // HAS_PHONE_NUMBER is read as a string and parsed; only a positive value triggers
                // the per-contact phone query.
                int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                if (hasPhoneNumber > 0) {
                    if (output == null) {
                        output = new StringBuilder(name);
                        // Queries the phone rows of this one contact by CONTACT_ID. A contact with
                        // several numbers gets one comma-led segment for each.
                        Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contact_id}, null);
                        while (phoneCursor.moveToNext()) {
                            phoneNo = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Keeps only digits, '+' and ','. For example, " (555) 010-2030 "
                            // becomes "5550102030".
                            output.append(",").append(phoneNo.trim().replaceAll("[^0-9,+]", ""));
                        }
                        phoneCursor.close();
                    } else {
                        output.append(";").append(name);
                        Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contact_id}, null);
                        while (phoneCursor.moveToNext()) {
                            phoneNo = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            output.append(",").append(phoneNo.trim().replaceAll("[^0-9,+]", ""));
                        }
                        phoneCursor.close();
                    }
                }
            }

            // The contacts cursor is closed on every path before returning.
            cursor.close();
            if (output == null)
                return null;

            // Entries are "name,number,number" separated by ';'
            String s = output.toString();
            // Splitting on ';' gives back one entry per contact with a number.
            String[] lines = s.split(";");
            return Arrays.asList(lines);
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Builds the same ';'-joined entries as fetchContactsWithName2, sorts them, and maps each one
     * to a UserDetail marked selected. It returns null when the address book is empty or no
     * contact has a number.
     */
    public List<UserDetail> fetchContactsWithName

            () {
        StringBuilder output;
        String phoneNo;
        String name;
        StringBuffer stringBuffer = new StringBuffer();
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        List<UserDetail> toReturn = null;
        if (cursor.getCount() > 0) {
            output = null;
            while (cursor.moveToNext()) {
                String contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                if (hasPhoneNumber > 0) {
                    if (output == null) {
                        output = new StringBuilder(name);
                        Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contact_id}, null);
                        while (phoneCursor.moveToNext()) {
                            phoneNo = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            output.append(",").append(phoneNo.trim().replaceAll("[^0-9,+]", ""));
                        }
                        phoneCursor.close();
                    } else {
                        output.append(";").append(name);
                        Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contact_id}, null);
                        while (phoneCursor.moveToNext()) {
                            phoneNo = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            output.append(",").append(phoneNo.trim().replaceAll("[^0-9,+]", ""));
                        }
                        phoneCursor.close();
                    }
                }
            }

            // Closes the cursor itself, because this early return skips the close at the end.
            if (output == null) {
                cursor.close();
                return null;
            }

            // Entries are "name,number,number" separated by ';', sorted with Turkish collation
            String s = output.toString();
            String[] lines = s.split(";");
            // Sorts whole entry strings with a Turkish-locale Collator, so the order follows the
            // names first under Turkish collation rules.
            Arrays.sort(lines, Collator.getInstance(new Locale("tr")));
            List<String> contactList = Arrays.asList(lines);

            toReturn = new ArrayList<>();

            for (String cont : contactList) {
                UserDetail addThis = new UserDetail();
                // Name is the text before the first comma, and phone is everything after it, so
                // several numbers stay comma-joined. For example, "Ada,5550102030,5550104040"
                // gives name "Ada" and phone "5550102030,5550104040".
                addThis.setName(cont.split(",")[0]);
                addThis.setPhoneNo(cont.substring(cont.indexOf(",") + 1));
                addThis.setSelected(true);
                toReturn.add(addThis);
            }
        }
        // Shared close for the non-empty path and for an empty address book, where toReturn is
        // still null.
        cursor.close();
        return toReturn;
    }

    /**
     * Registers one local receiver for two actions, contact_list_updated and message_update. Only
     * contact_list_updated matches the branch in onReceive; message_update intents arrive and do
     * nothing.
     */
    private void registerRecievers() {
        class MyReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && intent.getAction().equals("contact_list_updated")) {
                    // Refills the existing mFavList in place instead of replacing it, then applies
                    // the same substring dedup and users-first order as refreshContent.
                    mFavList.clear();
                    mFavList.addAll(RealmAdapter.getAllUsers(realm));
                    mNotUserList = RealmAdapter.getAllNotUsers(realm);
                    for (UserDetail aFav : mFavList) {
                        for (int y = 0; y < mNotUserList.size(); y++) {
                            if (mNotUserList.get(y).getPhoneNo().contains(aFav.getPhoneNo())) {
                                mNotUserList.remove(mNotUserList.get(y));
                                y--;
                            }
                        }
                    }
                    mFavList.addAll(mNotUserList);
                    // A new adapter is built from the receiver's context and set on the main list;
                    // the frequent-chats list is left unchanged.
                    mFavoriteListAdapter = new FavoriteListAdapter(new ArrayList<UserDetail>(), R.layout.row_user_list,
                            UserListActivity.this, context, realm);
                    mFavoriteListAdapter.addLists(mFavList);
                    rvFavorite.setAdapter(mFavoriteListAdapter);

                    mFavoriteListAdapter.notifyDataSetChanged();
                }
            }
        }

        MyReceiver ms = new MyReceiver();
        mReceiver = ms;
        // Register receiver for contact list and message updates
        IntentFilter mStatusIntentFilter = new IntentFilter("contact_list_updated");

        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
        mgr.registerReceiver(
                ms,
                mStatusIntentFilter);

        mStatusIntentFilter = new IntentFilter("message_update");
        mgr.registerReceiver(
                ms,
                mStatusIntentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before closing Realm below, so no broadcast handler queries the Realm after
        // it is closed.
        if (mReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if (realm != null && !realm.isClosed())
            realm.close();
        super.onDestroy();
    }

}
