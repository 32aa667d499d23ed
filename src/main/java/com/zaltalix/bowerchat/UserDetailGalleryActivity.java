package com.zaltalix.bowerchat;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.zaltalix.bowerchat.adapter.GalleryViewPagerAdapter;
import com.zaltalix.bowerchat.helper.SlidingTabLayout;
import com.zaltalix.bowerchat.models.UserDetail;

/**
 * Four tabs of the friend's shared photos, videos, sounds and files, built from the
 * "friend_detail" extra.
 */
public class UserDetailGalleryActivity extends BaseActivity
{
    ViewPager pager;
    GalleryViewPagerAdapter adapter;
    SlidingTabLayout tabs;
    /**
     * Must match the four titles built in onCreate.
     */
    int Numboftabs = 4;

    private UserDetail friendDetail;

    /**
     * Returns null until onCreate reads the extra, and stays null if the extra was absent.
     */
    public UserDetail getFriendDetail()
    {
        return friendDetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_detail_gallery, 100, savedInstanceState);

        manageActionBar();

        friendDetail = getIntent().getParcelableExtra("friend_detail");
        // Without the extra, no adapter or tabs are set and the pager stays empty.
        if (friendDetail != null)
        {
            // Title order fixes tab order: photos, videos, sounds, files.
            CharSequence Titles[] =
                    {
                     getResources().getString(R.string.photos),
                     getResources().getString(R.string.videos),
                     getResources().getString(R.string.sounds),
                             getResources().getString(R.string.files)
                    };

            // Creating The ViewPagerAdapter and Passing Fragment Manager, Titles fot the Tabs and Number Of Tabs.
            adapter = new GalleryViewPagerAdapter(getSupportFragmentManager(), Titles, Numboftabs, friendDetail);

            // Assigning ViewPager View and setting the adapter
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(adapter);

            // Assiging the Sliding Tab Layout View
            tabs = (SlidingTabLayout) findViewById(R.id.tabs);
            tabs.setBackgroundColor(getResources().getColor(R.color.white));
            tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

            // Setting Custom Color for the Scroll bar indicator of the Tab View
            tabs.setCustomTabColorizer
                    (
                            new SlidingTabLayout.TabColorizer()
                            {
                                @Override
                                public int getIndicatorColor(int position)
                                {
                                    // Every tab position uses the same indicator colour.
                                    return getResources().getColor(R.color.colorPrimary);
                                }
                            }
                    );

            // Setting the ViewPager For the SlidingTabsLayout
            tabs.setViewPager(pager);

        }
    }

    private void manageActionBar()
    {
        // The action bar is set up only if the layout supplied one.
        if (getSupportActionBar() != null)
        {
            //enable back button.
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.gallery));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The home button simply closes the gallery and returns to the profile.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
