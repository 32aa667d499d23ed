/*
 * Shows the contacts tab: registered users from Realm come first, followed by non-user contacts
 * whose phone number does not contain any user's number. The list is built when the view is first
 * created, and again on swipe-to-refresh, which also starts ContactUpdateServices. The receiver is
 * registered once when the view is built and stays registered until onDestroy, so it also reacts
 * while the fragment is paused. On "contact_list_updated" it rebuilds the merged list and feeds it
 * to the current adapter.
 */
package com.zaltalix.bowerchat.fragments;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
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

import com.zaltalix.bowerchat.ChatlistActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.adapter.FavoriteListAdapter;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.SwipeRefreshLayoutToggleScrollListener;
import com.zaltalix.bowerchat.itemanimator.CustomItemAnimator;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.services.ContactUpdateServices;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class TabContactsFragment extends Fragment {
    /**
     * Root view, built once and returned unchanged by later onCreateView calls.
     */
    View v;
    private FavoriteListAdapter mFavoriteListAdapter;

    private RecyclerView rvFavorite;
    private List<UserDetail> mFavList;
    private List<UserDetail> mNotUserList;
    /**
     * A Realm instance opened with the view, shared with every FavoriteListAdapter and closed in
     * onDestroy.
     */
    private String TAG = TabContactsFragment.class.getSimpleName();

    Realm realm;

    private MyReceiver mreceiver;

    SwipeRefreshLayout swipeLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused afterwards
        if (v != null) {
            return v;
        } else {

            // Container is null when called from onCreate, and the view is attached by the
            // framework later.
            v = inflater.inflate(R.layout.tab_contacs, container, false);
            realm = Realm.getDefaultInstance();
            rvFavorite = (RecyclerView) v.findViewById(R.id.list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            rvFavorite.setLayoutManager(layoutManager);
            rvFavorite.setItemAnimator(new CustomItemAnimator());

            swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
            swipeLayout.setColorSchemeColors(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.blue));

            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    fetchAllContactAndSendItServer();
                    refreshContent();
                }
            });

            rvFavorite.addOnScrollListener(new SwipeRefreshLayoutToggleScrollListener(swipeLayout));

            // Registration happens only in this branch, so it runs once per fragment instance
            // rather than on every resume.
            registerRecievers();
            refreshContent();


        }


        return v;
    }

    @Override
    public void onDestroy() {

        // The receiver is null if the view was never built. Clearing the field stops a second
        // onDestroy from trying to unregister again.
        if (mreceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mreceiver);
            mreceiver = null;
        }

        if (realm != null && !realm.isClosed()) {
            realm.close();
        }

        super.onDestroy();
    }

    public void refreshContent() {


        AppLog.Log(TAG, "refreshContent", "Refresh Content ContactsFragment ");

        mFavList = RealmAdapter.getAllUsers(realm);
        mNotUserList = RealmAdapter.getAllNotUsers(realm);

        // Skip contacts that are already listed as users
        for (UserDetail list : mFavList) {
            for (int i = 0; i < mNotUserList.size(); i++) {
                // The check uses contains, not equals. A non-user numbered "12345" is dropped when
                // a user's number is "2345".
                if (mNotUserList.get(i).getPhoneNo().contains(list.getPhoneNo())) {
                    mNotUserList.remove(mNotUserList.get(i));
                    // Going back one index means the entry that moved into slot i is still
                    // checked.
                    i--;
                }
            }
        }
        // Non-users are appended after the users, so users are listed first.
        mFavList.addAll(mNotUserList);


        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rvFavorite.setItemAnimator(new CustomItemAnimator());
                // The cast requires the host activity to be a ChatlistActivity, or a
                // ClassCastException is thrown.
                mFavoriteListAdapter = new FavoriteListAdapter(new ArrayList<UserDetail>(), R.layout.row_user_list, (ChatlistActivity) getActivity(), getActivity().getApplicationContext(),realm);
                mFavoriteListAdapter.addLists(mFavList);
                rvFavorite.setAdapter(mFavoriteListAdapter);
                AppLog.Log(TAG, "refreshContent", "2: " + String.valueOf(mFavList.size()));


            }
        });

        // This stops the spinner after every rebuild, whether or not a swipe started it.
        swipeLayout.setRefreshing(false);


    }


    /**
     * Only starts the service; the caller rebuilds the list from local data immediately
     * afterwards.
     */
    private void fetchAllContactAndSendItServer() {

        Intent in = new Intent(getActivity(), ContactUpdateServices.class);
        getActivity().startService(in);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // Building the view here registers the receiver and fills the list as soon as the fragment
        // is created.
        onCreateView(getLayoutInflater(savedInstanceState), null, savedInstanceState);

        super.onCreate(savedInstanceState);
    }

    /**
     * Like the chat tab, query changes and submits go to the adapter's filter, and closing the
     * search calls refresh on it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        AppLog.Log(TAG, "onCreateOptionsMenu", ">>>>>>>>>> ContactListFragment onCreateOptionsMenu <<<<<<<<<<<<<<<<<<<<");
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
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

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mFavoriteListAdapter.refresh();
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, menuInflater);
    }


    /**
     * One receiver instance is registered for both actions, so both reach the same onReceive.
     */
    private void registerRecievers() {
        mreceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter("contact_list_updated");
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
        bm.registerReceiver(mreceiver, intentFilter);
        bm.registerReceiver(mreceiver, new IntentFilter("message_update"));
    }

    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Only "contact_list_updated" triggers work; "message_update" reaches this method but
            // changes nothing.
            if (intent.getAction() != null) {
                if (intent.getAction().equals("contact_list_updated")) {
                    // mFavList is null only before the first refreshContent, and in that case the
                    // update is skipped.
                    if (mFavList != null) {
                        // The list is refilled in place with the same user-first merge that
                        // refreshContent uses.
                        mFavList.clear();
                        mFavList.addAll(RealmAdapter.getAllUsers(realm));
                        mNotUserList = RealmAdapter.getAllNotUsers(realm);
                        for (UserDetail list : mFavList) {
                            for (int i = 0; i < mNotUserList.size(); i++) {
                                if (mNotUserList.get(i).getPhoneNo().contains(list.getPhoneNo())) {
                                    mNotUserList.remove(mNotUserList.get(i));
                                    i--;
                                }
                            }
                        }
                        mFavList.addAll(mNotUserList);

                        // An adapter is created here only if none exists yet. Otherwise the merged
                        // list is handed to the existing adapter through addLists.
                        if (mFavoriteListAdapter == null) {
                            mFavoriteListAdapter = new FavoriteListAdapter(new ArrayList<UserDetail>(), R.layout.row_user_list, getActivity(), context,realm);
                            mFavoriteListAdapter.addLists(mFavList);
                            rvFavorite.setAdapter(mFavoriteListAdapter);
                        } else {
                            mFavoriteListAdapter.addLists(mFavList);
                        }
                    }


                }
            }
        }
    }

}
