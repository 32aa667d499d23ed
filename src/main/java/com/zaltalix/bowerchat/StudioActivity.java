/*
 * Hosts a TabStudioFragment in the R.id.replace container under an action bar titled with the
 * studio tab string. The transaction is added to the back stack, but back presses finish the
 * activity directly.
 */
package com.zaltalix.bowerchat;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zaltalix.bowerchat.fragments.TabStudioFragment;

public class StudioActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio, 101, savedInstanceState);
        manageActionBar();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The class name serves as both the fragment tag and the back stack entry name.
        ft.replace(R.id.replace, TabStudioFragment.newInstance(), getClass().getName());
        ft.addToBackStack( getClass().getName());
        ft.commit();
    }

    // The page is the screen itself: back closes the screen instead of popping the page.
    @Override
    public void onBackPressed() {
        finish();
    }
    private void manageActionBar() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.tab_studio));
    }
}
