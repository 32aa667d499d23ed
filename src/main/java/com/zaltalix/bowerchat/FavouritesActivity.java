/*
 * Lists the messages marked as favourites from the Realm database in a vertical RecyclerView.
 * onCreate requests action bar overlay, then initViews opens the default Realm and loads the
 * stored user detail. actions() queries the favourites and attaches a FavouriteAdapter. onResume
 * rebuilds the list only when the counter i is non-zero, and onDestroy closes the Realm opened in
 * initViews.
 */
package com.zaltalix.bowerchat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;

import com.zaltalix.bowerchat.adapter.FavouriteAdapter;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.utils.VideoRequestHandler;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;

public class FavouritesActivity extends AppCompatActivity {
    Toolbar toolbar;
    List<Message> messages;

    public static int limit = 20;
    MyApplication myApp;
    VideoRequestHandler videoRequestHandler;
    private static final String TAG = FavouritesActivity.class.getSimpleName();
    public static final int FORWARD_MESSAGES = 98;
    FavouriteAdapter mFavouritesAdapter;
    public UserDetail friendDetailGlobal;
    LinearLayoutManager mLinearLayoutManager;
    RecyclerView rvFavourites;
    /**
     * Realm owned by this activity: opened in initViews, used for each favourites query and closed
     * in onDestroy.
     */
    public Realm realm;
    public HashMap<Integer, Integer> progresses1 = new HashMap<>();
    /**
     * Starts at 0, so the first onResume after onCreate keeps the adapter built by actions()
     * instead of querying again.
     */
    public int i = 0;
    UserDetail myDetail;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the action bar overlay the content
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_favourites);
        initViews();
        setupActionBar();
        actions();

    }

    void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The Realm must be open before actions() runs its query, which is why initViews is called
        // first in onCreate.
        realm = Realm.getDefaultInstance();
        rvFavourites = (RecyclerView) findViewById(R.id.rv_favourites);
        mLinearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        MyPreference myPreference = new MyPreference(this);
        myDetail = myPreference.getDetail();
        myApp = (MyApplication) getApplication();
        videoRequestHandler = new VideoRequestHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (i != 0) {
            try {
                // Re-queries and builds a new adapter so the list reflects changes made while the
                // screen was in the background.
                messages = RealmAdapter.getFavouriteMessages(realm);

                // The adapter gets null for its friend detail argument, since this list is not
                // tied to one conversation.
                mFavouritesAdapter = new FavouriteAdapter(FavouritesActivity.this, messages, myDetail, null,
                        getApplication(), videoRequestHandler);
                rvFavourites.setHasFixedSize(true);
                rvFavourites.setLayoutManager(mLinearLayoutManager);
                if (rvFavourites != null) {
                    rvFavourites.setAdapter(mFavouritesAdapter);
                }
            } catch (Exception e) {
                // Any failure while rebuilding the list is only logged, leaving the previous
                // adapter in place.
                AppLog.LogE(TAG, "onResume", "onResume()'da hata var." + e);
            }
        }
    }

    void setupActionBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    }

    void actions() {
        messages = RealmAdapter.getFavouriteMessages(realm);
        mFavouritesAdapter = new FavouriteAdapter(FavouritesActivity.this, messages, myDetail, null,
                getApplication(), videoRequestHandler);
        rvFavourites.setHasFixedSize(true);
        rvFavourites.setLayoutManager(mLinearLayoutManager);
        if (rvFavourites != null) {
            rvFavourites.setAdapter(mFavouritesAdapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home behaves like the back key; every other item goes to the default handling,
                // whose result is returned.
                onBackPressed();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        // Closes the Realm before calling super; the null check covers the case where initViews
        // never assigned it.
        if (realm != null) {
            realm.close();
        }
        super.onDestroy();
    }
}
