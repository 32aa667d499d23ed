/*
 * Inflates the database-update layout into contentView, inherited from BaseRegisterFragment, and
 * calls DBAdapter.getAllUsers once while the view is built, without keeping its result.
 */
package com.zaltalix.bowerchat.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.DBAdapter;

public class DatebaseUpdateFragment extends BaseRegisterFragment {
    private static final String TAG = AgreementFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_database_update, container, false);
        DBAdapter dbAdapter = new DBAdapter(getActivity());
        dbAdapter.getAllUsers();
        return contentView;
    }

    /**
     * Overrides the base click handler with no action, so clicks sent here are ignored.
     */
    @Override
    public void onClick(View view) {

    }
}
