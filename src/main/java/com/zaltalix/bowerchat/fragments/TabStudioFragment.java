package com.zaltalix.bowerchat.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.AppLog;

/**
 * The Studio page, shown by StudioActivity and as the fourth tab of MainScreenPagerAdapter. The
 * code names no content for it, so it is an empty page.
 */
public class TabStudioFragment extends Fragment {

    private static final String TAG = TabStudioFragment.class.getSimpleName();

    public static TabStudioFragment newInstance() {
        return new TabStudioFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLog.Log(TAG, "onCreateView", "Studio page");
        return inflater.inflate(R.layout.tab_studio, container, false);
    }
}
