package com.zaltalix.bowerchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zaltalix.bowerchat.fragments.TabGroupDetails;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.models.UserDetail;

/**
 * Detail screen of one group, passed as "friend_detail". The group's details, mute, sound, gallery,
 * settings and exit live in TabGroupDetails, which reads the same extra from this activity's
 * intent; the menu opens the member list. The fragment's own requests (settings 106, ringtone 5)
 * come back through FragmentActivity.onActivityResult, which hands them on to the fragment, and the
 * fragment closes this screen with setResult and finish.
 */
public class GroupDetailActivity extends BaseActivity {

    private static final String TAG = GroupDetailActivity.class.getSimpleName();
    private UserDetail groupDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail, 105, savedInstanceState);
        groupDetail = getIntent().getParcelableExtra("friend_detail");
        manageActionBar();

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_group_detail_container, new TabGroupDetails())
                    .commit();
        }
    }

    private void manageActionBar() {
        getSupportActionBar().setHomeButtonEnabled(true);
        if (groupDetail == null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.groupDetail));
        } else {
            getSupportActionBar().setTitle(groupDetail.getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without a group there is no member list to open.
        if (groupDetail != null) {
            getMenuInflater().inflate(R.menu.group_detail, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_group_members) {
            AppLog.Log(TAG, "onOptionsItemSelected", "group members :: " + groupDetail.getUserId());
            Intent intent = new Intent(this, GroupDetailMembersActivity.class);
            intent.putExtra("friend_detail", groupDetail);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
