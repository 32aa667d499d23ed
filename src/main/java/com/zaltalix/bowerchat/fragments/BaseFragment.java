/*
 * Keeps the root view that subclasses assign and looks up child views in it, returning null until
 * that view is set.
 */
package com.zaltalix.bowerchat.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {

    protected View contentView;

    protected View findViewById(int id) {
        return contentView != null ? contentView.findViewById(id) : null;
    }
}
