/*
 * Shows one group, passed as "friend_detail", with the group's name as the title. BaseActivity's
 * mode variant adds the back arrow. TabGroupDetails goes into the container only on a fresh start.
 * The menu's members item forwards the same group to GroupDetailMembersActivity.
 */
package com.zaltalix.bowerchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zaltalix.bowerchat.fragments.TabGroupDetails;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.models.UserDetail;

/**
 * Detail screen of one group, passed as "friend_detail": TabGroupDetails, which reads the same
 * extra, and a menu item that opens the member list.
 */
public class GroupDetailActivity extends BaseActivity {

    private static final String TAG = GroupDetailActivity.class.getSimpleName();
    private UserDetail groupDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity only logs the mode; every mode gets the same back arrow.
        setContentView(R.layout.activity_group_detail, 105, savedInstanceState);
        groupDetail = getIntent().getParcelableExtra("friend_detail");
        getSupportActionBar().setTitle(groupDetail.getName());

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_group_detail_container, new TabGroupDetails())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The members item passes the group on unchanged, under the same extra key.
        if (item.getItemId() == R.id.action_group_members) {
            AppLog.Log(TAG, "onOptionsItemSelected", "group members :: " + groupDetail.getUserId());
            Intent intent = new Intent(this, GroupDetailMembersActivity.class);
            intent.putExtra("friend_detail", groupDetail);
            startActivity(intent);
            return true;
        }
        // Anything else, the back arrow included, goes to BaseActivity, which finishes the screen
        // on the home item.
        return super.onOptionsItemSelected(item);
    }
}
