/*
 * Lists the user's group chats from Realm in a RecyclerView, with pull-to-refresh and search. Each
 * refreshContent call reloads the list through RealmAdapter.getGroupChats, removes non-group
 * entries that have no last message, sorts the rest with Utils.CustomComparator and installs a new
 * adapter. updateGroupsDetails sends a server request when the view is built and on each swipe.
 * While the fragment is resumed, local broadcasts "message_update" and "message_insert" trigger
 * refreshContent; the receivers are registered in onResume and unregistered in onPause.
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class TabGroupListFragment extends Fragment {
	public static final int USER_OFFLINE = 0;
	public static final int USER_ONLINE = 1;
	private static final String TAG = TabGroupListFragment.class.getSimpleName();
	private static boolean RUN_ONCE = true;
	Realm realm;
	SwipeRefreshLayout swipeLayout;
	View v;
	private MessageUpdateReciever mreceiver;
	private MessageInsertReceiver mireceiver;
	private RecyclerView lvPastChats;
	private LatestChatAdapter mPastChatAdapter;
	private UserDetail myDetail;
	private List<UserDetail> pastChatList;
	/**
	 * Alias of the root view, used inside the UI-thread runnable to toggle the empty view.
	 */
	private View vv;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// onCreate already builds the view, so the framework's own onCreateView call gets this
		// cached view.
		if (v != null) {
			return v;
		}
		v = inflater.inflate(R.layout.tab_grouplist, container, false);
		vv = v;
		myDetail = new MyPreference(getActivity()).getDetail();
		// Closed in onDestroy; the same instance is also handed to each LatestChatAdapter.
		realm = Realm.getDefaultInstance();
		lvPastChats = (RecyclerView) v.findViewById(R.id.list);

		((ImageButton) v.findViewById(R.id.fab_button)).setVisibility(View.GONE);

		// The request is built without a callback, so this fragment does not handle the response.
		updateGroupsDetails();

		lvPastChats = (RecyclerView) v.findViewById(R.id.list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		lvPastChats.setLayoutManager(layoutManager);
		lvPastChats.setItemAnimator(new CustomItemAnimator());
		swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		swipeLayout.setColorSchemeColors(getResources().getColor(R.color.blue));
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				updateGroupsDetails();
				// The list is reloaded from Realm right away and does not wait for the request
				// above to finish.
				refreshContent();
			}
		});

		return v;
	}

	@Override
	public void onDestroy() {
		if (realm != null && !realm.isClosed())
			realm.close();
		super.onDestroy();
	}

	private void updateGroupsDetails() {
		AHttpRequest aHttpRequest = new AHttpRequest(getActivity());
		aHttpRequest.updateAllGroupsDetail(myDetail.getUserId() + "");

	}

	@Override
	public void onResume() {
		super.onResume();
		registerRecievers();
		refreshContent();
		// The adapter exists here because refreshContent runs on the UI thread, where
		// runOnUiThread runs its runnable immediately.
		mPastChatAdapter.notifyDataSetChanged();
		AppLog.Log(TAG, "onResume", "TabGroupListFragment RegisterReceivers");
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterRecievers();
		AppLog.Log(TAG, "onPause", "TabGroupListFragment UnregisterReceivers");
	}

	private void registerRecievers() {
		// Fresh receiver instances are made on each resume; onPause unregisters these same
		// instances.
		mreceiver = new MessageUpdateReciever();
		mireceiver = new MessageInsertReceiver();
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter ifx2 = new IntentFilter("message_update");
		mLocalBroadcastManager.registerReceiver(mreceiver, ifx2);

		IntentFilter ifx3 = new IntentFilter("message_insert");
		mLocalBroadcastManager.registerReceiver(mireceiver, ifx3);
	}

	private void unregisterRecievers() {

		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		mLocalBroadcastManager.unregisterReceiver(mreceiver);
		mLocalBroadcastManager.unregisterReceiver(mireceiver);
	}


	public void refreshContent() {
		AppLog.Log(TAG, "refreshContent", "Refresh Content GroupListActivity ");
		pastChatList = RealmAdapter.getGroupChats(realm, getActivity());


		// Drop non-group entries that have no last message
		for (int i = pastChatList.size() - 1; i >= 0; i--) {
			// Walking backwards keeps the unvisited indexes in place as entries are removed. For
			// example, with [A: group without message, B: non-group without message], B is removed
			// and A is kept.
			if (pastChatList.get(i).getLastMessage() == null && !pastChatList.get(i).isGroup()) {
				pastChatList.remove(pastChatList.get(i));
			}
		}


		Collections.sort(pastChatList, new Utils.CustomComparator());
		AppLog.Log(TAG, "refreshContent", "PastChat List Size :: " + pastChatList.size());

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lvPastChats.setItemAnimator(new CustomItemAnimator());
				// A new adapter is built on each refresh, starting empty and then filled by
				// addLists, so search filters always work on the latest list.
				mPastChatAdapter = new LatestChatAdapter(new ArrayList<UserDetail>(), myDetail, R.layout.chat_item, getActivity(), getActivity().getApplicationContext(), realm);

				mPastChatAdapter.addLists(pastChatList);
				lvPastChats.setAdapter(mPastChatAdapter);
				if (pastChatList.size() == 0) {
					vv.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
				} else {
					vv.findViewById(android.R.id.empty).setVisibility(View.GONE);
				}

			}
		});

		// Stops the swipe spinner; this is also called on refreshes not started by a swipe.
		swipeLayout.setRefreshing(false);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		// The view is built and cached here, before super.onCreate, so it is ready before the
		// framework asks for it.
		onCreateView(getLayoutInflater(savedInstanceState), null, savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		AppLog.Log(TAG, "onCreateOptionsMenu", ">>>>>>>>>>GroupListFragment onCreateOptionsMenu <<<<<<<<<<<<<<<<<<<<");
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		// Typing or submitting filters the current adapter, and closing the search view restores
		// the full list through refresh.
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		if (null != searchView) {
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextChange(String newText) {
					mPastChatAdapter.getFilter().filter(newText);
					return true;
				}

				@Override
				public boolean onQueryTextSubmit(String text) {
					mPastChatAdapter.getFilter().filter(text);
					return true;
				}
			});

			searchView.setOnCloseListener(new SearchView.OnCloseListener() {

				@Override
				public boolean onClose() {
					mPastChatAdapter.refresh();
					return false;
				}
			});
		}

		super.onCreateOptionsMenu(menu, menuInflater);
	}

	/**
	 * Both receivers do the same thing: they reload the list from Realm whenever the matching
	 * broadcast arrives.
	 */
	class MessageUpdateReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshContent();
		}
	}

	class MessageInsertReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshContent();
		}
	}

}
