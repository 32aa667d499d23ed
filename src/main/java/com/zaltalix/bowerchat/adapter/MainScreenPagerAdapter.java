package com.zaltalix.bowerchat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zaltalix.bowerchat.fragments.TabChatListFragment;
import com.zaltalix.bowerchat.fragments.TabContactsFragment;
import com.zaltalix.bowerchat.fragments.TabGroupListFragment;
import com.zaltalix.bowerchat.fragments.TabStudioFragment;

/**
 * Supplies the four main tabs by position: 0 group list, 1 chat list, 2 contacts, 3 studio.
 */
public class MainScreenPagerAdapter extends FragmentStatePagerAdapter {

	CharSequence Titles[]; // This will Store the Titles of the Tabs
	int NumbOfTabs; // Store the number of tabs

	public MainScreenPagerAdapter(FragmentManager fm, CharSequence mTitles[],
			int numbOfTabs) {
		super(fm);
		this.Titles = mTitles;
		this.NumbOfTabs = numbOfTabs;
	}
	@Override
	public Fragment getItem(int position) {
		// Any position outside 0 to 3 returns null, so the tab count passed in must not exceed
		// four.
		Fragment fragment = null;
		if (position == 0) {
			// Tab will display group list
			fragment = new TabGroupListFragment();
		} else if (position == 1) {
			// Tab will display chat list
			TabChatListFragment tab2 = new TabChatListFragment();
			fragment = tab2;
		} else if (position == 2) {
			// Tab will display contact list
			TabContactsFragment tab3 = new TabContactsFragment();
			fragment = tab3;
		} else if (position == 3) {
			// Studio tab
			TabStudioFragment tab4 = new TabStudioFragment();
			fragment = tab4;
		}
		return fragment;
	}
	// This method return the titles for the Tabs in the Tab Strip
	@Override
	public CharSequence getPageTitle(int position) {
		// Titles needs at least as many entries as getCount() reports.
		return Titles[position];
	}
	// This method return the Number of tabs for the tabs Strip

	@Override
	public int getCount() {
		return NumbOfTabs;
	}
}
