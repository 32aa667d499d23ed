/*
 * Shows the recent-chats tab: it loads personal, broadcast and group chats from Realm, drops
 * non-group entries that have no last message, sorts the rest with Utils.CustomComparator and
 * hands them to a new LatestChatAdapter. refreshContent does every rebuild. It runs on resume, on
 * swipe-to-refresh, on the local broadcasts "message_update" and "message_insert", and after all
 * chats are deleted. The receivers are registered in onResume and unregistered in onPause, so they
 * only react while the fragment is resumed. One Realm instance, opened with the view, serves every
 * query and every adapter and is closed in onDestroy.
 */
package com.zaltalix.bowerchat.fragments;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.adapter.LatestChatAdapter;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.itemanimator.CustomItemAnimator;
import com.zaltalix.bowerchat.models.UserDetail;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabChatListFragment extends Fragment {
    public static final int USER_OFFLINE = 0;
    public static final int USER_ONLINE = 1;
    private static final String TAG = TabChatListFragment.class.getSimpleName();
    private static boolean RUN_ONCE = true;
    /**
     * Root view, kept after the first inflation so that later onCreateView calls return the same
     * view instead of building a new one.
     */
    View v;
    SwipeRefreshLayout swipeLayout;
    /**
     * Holds the same view as v and is used by the UI-thread block in refreshContent to find the
     * empty placeholder.
     */
    private View vv;
    private MessageUpdateReciever mreceiver;
    private MessageInsertReceiver mireceiver;
    private UserDetail myDetail;
    private RecyclerView lvPastChats;
    private LatestChatAdapter mPastChatAdapter;
    private List<UserDetail> pastChatList;
    private List<UserDetail> groupChatList;
    /**
     * Opened when the view is first built and closed in onDestroy; refreshContent, deleteChats and
     * each adapter all use this one instance.
     */
    Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated once and reused afterwards
        if (v != null) {
            return v;
        } else {
            // Container is null when this runs from onCreate, and attachToRoot is false, so the
            // framework attaches the view later.
            v = inflater.inflate(R.layout.tab_chatlist, container, false);
            vv = v;
            // The stored user detail supplies the id sent by updateGroupsDetails and is passed to
            // every LatestChatAdapter.
            myDetail = new MyPreference(getActivity()).getDetail();
            realm = Realm.getDefaultInstance();
            lvPastChats = (RecyclerView) v.findViewById(R.id.list);

            final ImageButton fab_newchat = (ImageButton) v.findViewById(R.id.fab_button);
            // The new-chat button from the layout is hidden in this tab.
            fab_newchat.setVisibility(View.GONE);
            lvPastChats = (RecyclerView) v.findViewById(R.id.list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            lvPastChats.setLayoutManager(layoutManager);
            lvPastChats.setItemAnimator(new CustomItemAnimator());
            swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
            swipeLayout.setColorSchemeColors(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.blue));

            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The server update is only requested here, and refreshContent then reads
                    // local data straight away without waiting for any answer.
                    updateGroupsDetails();
                    refreshContent();
                }
            });

        }

        return v;
    }

    /**
     * Sends the current user's id to AHttpRequest.updateAllGroupsDetail; myDetail must already be
     * set, which happens when the view is built.
     */
    private void updateGroupsDetails() {

        AHttpRequest aHttpRequest = new AHttpRequest(getActivity());
        aHttpRequest.updateAllGroupsDetail(String.valueOf(myDetail.getUserId()));

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt before the receivers are registered, so it is current even if
        // broadcasts were missed while paused.
        refreshContent();
        registerRecievers();
        AppLog.Log(TAG, "onResume", "TabChatlistFragment RegisterReceivers");


    }

    @Override
    public void onDestroy() {

        if (realm != null && !realm.isClosed()) {
            realm.close();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, because each resume creates new receiver
        // objects that must be removed again here.
        unregisterRecievers();
        AppLog.Log(TAG, "onPause", "TabChatlistFragment UnregisterReceivers");

    }

    /**
     * Each call creates fresh receivers, and unregisterRecievers removes exactly these instances.
     * Both actions end up calling refreshContent.
     */
    private void registerRecievers() {
        mreceiver = new MessageUpdateReciever();
        mireceiver = new MessageInsertReceiver();
        IntentFilter intentFilter = new IntentFilter("contact_list_updated");
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
        intentFilter = new IntentFilter("message_update");
        bm.registerReceiver(mreceiver, intentFilter);
        intentFilter = new IntentFilter("message_insert");
        bm.registerReceiver(mireceiver, intentFilter);
    }

    private void unregisterRecievers() {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
        bm.unregisterReceiver(mreceiver);
        bm.unregisterReceiver(mireceiver);
    }

    public void refreshContent() {
        AppLog.Log(TAG, "refreshContent", "Refresh Content ChatlistActivity");
        // Personal chats come first, and broadcast chats are appended to the same list before
        // filtering.
        pastChatList = RealmAdapter.getPersonalChats(realm, getActivity());
        pastChatList.addAll(RealmAdapter.getBroadcastChats(realm, getActivity()));

        // Drop non-group chats that have no messages
        for (int i = pastChatList.size() - 1; i >= 0; i--) {
            if (pastChatList.get(i).getLastMessage() == null && !pastChatList.get(i).isGroup()) {
                pastChatList.remove(pastChatList.get(i));
            }
        }

        groupChatList = RealmAdapter.getGroupChats(realm, getActivity());

        // The same filter is applied to group chats, but it only drops entries where isGroup() is
        // false, so a group with no messages stays in the list.
        for (int i = groupChatList.size() - 1; i >= 0; i--) {
            if (groupChatList.get(i).getLastMessage() == null && !groupChatList.get(i).isGroup()) {
                groupChatList.remove(groupChatList.get(i));
            }
        }

        pastChatList.addAll(groupChatList);

        // The final order comes from the comparator, not from the order in which the lists were
        // loaded.
        Collections.sort(pastChatList, new Utils.CustomComparator());
        AppLog.Log(TAG, "refreshContent", "PastChat List Size :: " + pastChatList.size());


        // runOnUiThread runs the block at once when called on the main thread and posts it
        // otherwise.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lvPastChats.setItemAnimator(new CustomItemAnimator());
                // A new adapter is built on each refresh, starting empty and then filled, so the
                // search listeners always act on the adapter created last.
                mPastChatAdapter = new LatestChatAdapter(new ArrayList<UserDetail>(), myDetail, R.layout.chat_item, getActivity(), getActivity().getApplicationContext(),realm);
                mPastChatAdapter.addLists(pastChatList);
                lvPastChats.setAdapter(mPastChatAdapter);

                // The placeholder is shown only when nothing is left after filtering all three
                // sources.
                if (pastChatList.size() == 0) {

                    vv.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);

                } else {
                    vv.findViewById(android.R.id.empty).setVisibility(View.GONE);
                }


            }
        });

        // This stops the spinner for every caller, not just for swipe-to-refresh.
        swipeLayout.setRefreshing(false);


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        // The view, Realm instance and list setup are created here during creation, and the
        // framework's own onCreateView call later gets the cached view.
        onCreateView(getLayoutInflater(savedInstanceState), null, savedInstanceState);


        super.onCreate(savedInstanceState);
    }

    /**
     * Connects the search item to this fragment's adapter. Both typing and submitting pass the
     * text to the adapter's filter.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        AppLog.Log(TAG, "onCreateOptionsMenu", "ChatListFragment onCreateOptionsMenu");
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        if (null != searchView) {

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    mPastChatAdapter.getFilter().filter(newText);
                    return true;

                }

                @Override
                public boolean onQueryTextSubmit(String newText) {
                    mPastChatAdapter.getFilter().filter(newText);
                    return true;
                }
            });

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    mPastChatAdapter.refresh();
                    // Returning false keeps SearchView's default close behaviour of clearing the
                    // query and collapsing.
                    return false;
                }
            });
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Builds a one-item list dialog, where choosing index 0, "delete all chats", opens the
     * confirmation in deleteChats.
     */
    private void organizeChats() {
        final String items[] = {getString(R.string.delete_all_chats)};
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle(getString(R.string.popup_select));

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        for (String element : items) {
            arrayAdapter.add(element);
        }

        builderSingle.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    deleteChats();
                }

            }
        });

        builderSingle.show();
    }

    private void deleteChats() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getResources().getString(R.string.do_you_want_to_remove_all_chats))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        // After every chat is deleted, the group chats are read again and re-added
                        // through addAllGroups, so groups survive the wipe. pastChatList only
                        // holds them for a moment, because refreshContent reassigns it.
                        RealmAdapter.deleteAllChats(realm);
                        pastChatList = RealmAdapter.getGroupChats(realm, getActivity());
                        RealmAdapter.addAllGroups(pastChatList);
                        refreshContent();

                    }
                }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            // Dialog buttons close the dialog on their own, so "no" needs no further action.
            public void onClick(DialogInterface arg0, int arg1) {

            }
        }).show();
    }

    /**
     * The intent's contents are ignored; any "message_update" broadcast rebuilds the whole list.
     */
    class MessageUpdateReciever extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            refreshContent();
        }
    }

    class MessageInsertReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            refreshContent();
        }
    }
}
