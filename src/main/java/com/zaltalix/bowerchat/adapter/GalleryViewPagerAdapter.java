/*
 * Supplies a pager with one GalleryFragment per page for a single friend, each built from the
 * shared friendDetail and its page index, with titles taken from a caller-supplied array. The
 * pager asks getCount how many pages exist, then calls getItem and getPageTitle for indexes below
 * that count.
 */
package com.zaltalix.bowerchat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zaltalix.bowerchat.fragments.GalleryFragment;
import com.zaltalix.bowerchat.models.UserDetail;

public class GalleryViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Titles needs at least NumbOfTabs entries, otherwise getPageTitle throws
     * ArrayIndexOutOfBoundsException for the higher positions.
     */
    CharSequence Titles[];
    int NumbOfTabs;
    UserDetail friendDetail;
    public GalleryViewPagerAdapter(FragmentManager fm, CharSequence mTitles[],
                                int numbOfTabs, UserDetail friendDetail) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = numbOfTabs;
        this.friendDetail = friendDetail;
    }
    // This method return the fragment for the every position in the View Pager
    @Override
    public Fragment getItem(int position) {
        // Every branch builds the same fragment, differing only by position, so position 5 reaches
        // the last branch as GalleryFragment(friendDetail, 5).
        if(position == 0) {
            GalleryFragment tab1 = new GalleryFragment(friendDetail, position);
            return tab1;
        } else if (position == 1){
            GalleryFragment tab2 = new GalleryFragment(friendDetail, position);
            return tab2;
        } else if (position == 2) {
            GalleryFragment tab3 = new GalleryFragment(friendDetail, position);
            return tab3;
        } else {
            GalleryFragment tab4 = new GalleryFragment(friendDetail, position);
            return tab4;
        }
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }
    // This method return the Number of tabs for the tabs Strip
    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
