/*
 * Lets the user pick where to send content shared into the app, or messages forwarded from inside
 * it, across four recipient lists: users, groups, broadcast chats and recent chats. onCreate reads
 * the intent's action and MIME type. For a share, one handle method turns the text or stream URIs
 * into strings in the shared paths list, and four share adapters are built that all receive that
 * same list. A "forward" action instead builds four forwarding adapters around the parcelled
 * messages. The lists are then loaded from the Realm opened in onCreate, recent chats are filtered
 * and sorted, and whichever adapter set exists is filled and attached; onDestroy closes the Realm.
 */
package com.zaltalix.bowerchat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zaltalix.bowerchat.adapter.ForwardMessageListAdapter;
import com.zaltalix.bowerchat.adapter.ShareFavoriteListAdapter;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareUserListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = ShareUserListActivity.class.getSimpleName();
    /**
     * Share adapters are built only in the ACTION_SEND and ACTION_SEND_MULTIPLE branches and stay
     * null on a forward.
     */
    private ShareFavoriteListAdapter mShareFavoriteListAdapter;
    private ShareFavoriteListAdapter mShareGroupListAdapter;
    private ShareFavoriteListAdapter mShareBroadcastListAdapter;
    private ShareFavoriteListAdapter mShareLatestChatsListAdapter;
    /**
     * Holds what the handle methods produce: file paths resolved from stream URIs, or the shared
     * text itself. Each handle method runs before its branch constructs the adapters, so the list
     * is already filled when all four receive it.
     */
    ArrayList<String> paths = new ArrayList<>();
    /**
     * Forwarding adapters are built only for the "forward" action; onCreate tests the latest-chats
     * one to decide which set to attach.
     */
    private ForwardMessageListAdapter mForwardMessagesListAdapter;
    private ForwardMessageListAdapter mForwardMessagesBroadcastListAdapter;
    private ForwardMessageListAdapter mForwardMessagesLatestChatsListAdapter;
    private ForwardMessageListAdapter mForwardMessagesGroupListAdapter;



    /**
     * Default Realm opened in onCreate and passed to every RealmAdapter query; it stays open until
     * onDestroy.
     */
    Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_userlist, 101, savedInstanceState);
        manageActionBar();
        realm = Realm.getDefaultInstance();

        RecyclerView rvFavorite = (RecyclerView) findViewById(R.id.list);
        rvFavorite.setNestedScrollingEnabled(false);
        RecyclerView rvLatestChats = (RecyclerView) findViewById(R.id.latestChatList);
        rvLatestChats.setNestedScrollingEnabled(false);

        RecyclerView rvGroup = (RecyclerView) findViewById(R.id.groupList);
        rvGroup.setNestedScrollingEnabled(false);

        RecyclerView rvBroadcast = (RecyclerView) findViewById(R.id.broadcastList);
        rvBroadcast.setNestedScrollingEnabled(false);

        // Each RecyclerView gets its own vertical, non-reversed layout manager, because one layout
        // manager can't be attached to two views.
        LinearLayoutManager layoutManager1 = new org.solovyev.android.views.llm.LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager layoutManager2 = new org.solovyev.android.views.llm.LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager layoutManager3 = new org.solovyev.android.views.llm.LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager layoutManager4 = new org.solovyev.android.views.llm.LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);


        rvFavorite.setLayoutManager(layoutManager1);
        rvGroup.setLayoutManager(layoutManager2);
        rvBroadcast.setLayoutManager(layoutManager3);
        rvLatestChats.setLayoutManager(layoutManager4);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type2 = intent.getType();
        // Only the "forward" branch uses this; it is null when the intent has no "messages" extra.
        ArrayList<MessageModel> messages = getIntent().getParcelableArrayListExtra("messages");

        // Any exception while reading the intent or building the lists shows a generic error toast
        // and finishes the activity.
        try {

            // Each share branch runs its handler first, filling paths, and then builds four
            // adapters with a per-type code: text 1, image 2, video 3, audio 7, any other file 8. All
            // four lists in one branch get the same code.
            if (Intent.ACTION_SEND.equals(action) && type2 != null) {
                // Only the exact type "text/plain" counts as text; a type such as "text/html"
                // falls through to the generic file branch.
                if ("text/plain".equals(type2)) {
                    handleSendText(intent); // Handle text being sent
                    mShareFavoriteListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 1, this, this);
                    mShareGroupListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 1, this, this);
                    mShareBroadcastListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 1, this, this);
                    mShareLatestChatsListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 1, this, this);

                } else if (type2.startsWith("image/")) {
                    handleSendImage(intent); // Handle single image being sent
                    mShareFavoriteListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 2, this, this);
                    mShareGroupListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 2, this, this);
                    mShareBroadcastListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 2, this, this);
                    mShareLatestChatsListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 2, this, this);

                } else if (type2.startsWith("video")) {
                    handleSendVideo(intent); // Handle single video being sent
                    mShareFavoriteListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 3, this, this);
                    mShareGroupListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 3, this, this);
                    mShareBroadcastListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 3, this, this);
                    mShareLatestChatsListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 3, this, this);

                } else if (type2.startsWith("audio")) {
                    handleSendAudio(intent); // Handle single audio file being sent
                    mShareFavoriteListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 7, this, this);
                    mShareGroupListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 7, this, this);
                    mShareBroadcastListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 7, this, this);
                    mShareLatestChatsListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 7, this, this);

                } else {
                    // handleSendShareFile may return without adding anything when Utils.checkFile
                    // rejects the path, yet the adapters are still built, with an empty paths
                    // list.
                    handleSendShareFile(intent); // Handle single file being sent
                    mShareFavoriteListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 8, this, this);
                    mShareGroupListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 8, this, this);
                    mShareBroadcastListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 8, this, this);
                    mShareLatestChatsListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 8, this, this);

                }

            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type2 != null) {
                if (type2.startsWith("image/")) {
                    handleSendMultipleImages(intent); // Handle multiple images being sent
                    mShareFavoriteListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 2, this, this);
                    mShareGroupListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 2, this, this);
                    mShareBroadcastListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 2, this, this);
                    mShareLatestChatsListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 2, this, this);

                } else if (type2.startsWith("video")) {
                    handleSendMultipleVideo(intent); // Handle multiple videos being sent
                    mShareFavoriteListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 3, this, this);
                    mShareGroupListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 3, this, this);
                    mShareBroadcastListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 3, this, this);
                    mShareLatestChatsListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 3, this, this);

                } else {

                    handleSendFile(intent); // Handle the first of multiple files being sent
                    mShareFavoriteListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 8, this, this);
                    mShareGroupListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 8, this, this);
                    mShareBroadcastListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 8, this, this);
                    mShareLatestChatsListAdapter = new ShareFavoriteListAdapter(new ArrayList<UserDetail>(), paths, R.layout.row_user_list, 8, this, this);


                }


            } else if ("forward".equals(action) && messages != null) {
                mForwardMessagesListAdapter = new ForwardMessageListAdapter(new ArrayList<UserDetail>(), messages, R.layout.row_user_list, this, this);
                mForwardMessagesGroupListAdapter = new ForwardMessageListAdapter(new ArrayList<UserDetail>(), messages, R.layout.row_user_list, this, this);
                mForwardMessagesBroadcastListAdapter = new ForwardMessageListAdapter(new ArrayList<UserDetail>(), messages, R.layout.row_user_list, this, this);
                mForwardMessagesLatestChatsListAdapter = new ForwardMessageListAdapter(new ArrayList<UserDetail>(), messages, R.layout.row_user_list, this, this);

            }

            // Filled below from mNotUserList, the result of getAllGroups.
            List<UserDetail> mGroupList = new ArrayList<>();
            List<UserDetail> mFavList = RealmAdapter.getAllUsers(realm);
            List<UserDetail> mNotUserList = RealmAdapter.getAllGroups(realm);
            List<UserDetail> mLatestChatsList = RealmAdapter.getPersonalChats(realm, this);

            // Walks backward so that removing an entry doesn't shift indexes still to be visited.
            // A chat is dropped when it has no last message and is not flagged as a group;
            // group-flagged entries stay either way.
            for (int i = mLatestChatsList.size() - 1; i >= 0; i--) {
                if (mLatestChatsList.get(i).getLastMessage() == null && !mLatestChatsList.get(i).isGroup()) {
                    mLatestChatsList.remove(mLatestChatsList.get(i));
                }
            }

            // Group chats are dropped whenever they have no last message, then appended to the
            // personal chats so the two are sorted together by Utils.CustomComparator.
            List<UserDetail> list = RealmAdapter.getGroupChats(realm, this);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getLastMessage() == null) {
                    list.remove(list.get(i));
                }
            }
            mLatestChatsList.addAll(list);

            Collections.sort(mLatestChatsList, new Utils.CustomComparator());
            // Only entries with a nonzero admin ID reach the group list; an entry whose admin ID
            // is 0 is left out.
            for (int i = 0; i < mNotUserList.size(); i++) {
                if (mNotUserList.get(i).getAdminID() != 0)
                    mGroupList.add(mNotUserList.get(i));
            }

            // Broadcast chats are used as returned, without filtering or sorting.
            List<UserDetail> mBroadcastList = RealmAdapter.getBroadcastChats(realm, this);


            // Testing one forwarding adapter stands for the whole set, since all four are created
            // together in the same branch.
            if (mForwardMessagesLatestChatsListAdapter!=null) {
                mForwardMessagesListAdapter.addLists(mFavList);
                mForwardMessagesGroupListAdapter.addLists(mGroupList);
                mForwardMessagesBroadcastListAdapter.addLists(mBroadcastList);
                mForwardMessagesLatestChatsListAdapter.addLists(mLatestChatsList);

                rvFavorite.setAdapter(mForwardMessagesListAdapter);
                rvGroup.setAdapter(mForwardMessagesGroupListAdapter);
                rvBroadcast.setAdapter(mForwardMessagesBroadcastListAdapter);
                rvLatestChats.setAdapter(mForwardMessagesLatestChatsListAdapter);


            } else {
                // Reached for every share branch; each list goes to the adapter for its matching
                // view.
                mShareFavoriteListAdapter.addLists(mFavList);
                mShareGroupListAdapter.addLists(mGroupList);
                mShareBroadcastListAdapter.addLists(mBroadcastList);
                mShareLatestChatsListAdapter.addLists(mLatestChatsList);


                rvFavorite.setAdapter(mShareFavoriteListAdapter);
                rvGroup.setAdapter(mShareGroupListAdapter);
                rvBroadcast.setAdapter(mShareBroadcastListAdapter);
                rvLatestChats.setAdapter(mShareLatestChatsListAdapter);


            }
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.error_general), Toast.LENGTH_SHORT).show();
            this.finish();
        }

    }

    /**
     * Resolves the single EXTRA_STREAM URI to a path with Utils.getRealPathFromURI2 and adds it
     * without a Utils.checkFile test. A missing stream adds nothing.
     */
    void handleSendAudio(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            String res = Utils.getRealPathFromURI2(imageUri.toString(), ShareUserListActivity.this);
            paths.add(res);

        }
    }

    /**
     * Reads the EXTRA_STREAM URI list but uses only its first entry, adding that path only if
     * Utils.checkFile accepts it. An empty list adds nothing; a missing list makes size() throw,
     * which reaches the catch in onCreate.
     */
    void handleSendFile(Intent intent) {
        List<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (list.size() > 0) {
            Uri imageUri = list.get(0);
            if (imageUri != null) {
                String path = Utils.getRealPathFromURI2(imageUri.toString(), this);
                if (!Utils.checkFile(path, getApplicationContext()))
                    return;
                paths.add(path);

            }
        }
    }

    /**
     * Single-stream form of handleSendFile: a null URI or a path that Utils.checkFile rejects
     * leaves paths unchanged.
     */
    void handleSendShareFile(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            String path = Utils.getRealPathFromURI2(imageUri.toString(), this);
            if (!Utils.checkFile(path, getApplicationContext()))
                return;
            paths.add(path);
        }
    }

    /**
     * Adds one resolved path per URI, in list order, with no checkFile test; a null list adds
     * nothing.
     */
    void handleSendMultipleVideo(Intent intent) {
        ArrayList<Uri> imageUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            for (int i = 0; i < imageUri.size(); i++) {
                String path = Utils.getRealPathFromURI2(imageUri.get(i).toString(), this);
                paths.add(path);
            }
        }
    }

    /**
     * Unlike the stream handlers, stores the shared text itself, so for text shares paths holds
     * message text rather than a file path.
     */
    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        if (sharedText != null) {
            paths.add(sharedText);

        }
    }

    /**
     * Same flow as handleSendAudio, for one video URI.
     */
    void handleSendVideo(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            String path = Utils.getRealPathFromURI2(imageUri.toString(), this);
            paths.add(path);

        }
    }

    /**
     * Same flow as handleSendAudio, for one image URI.
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            String path = Utils.getRealPathFromURI2(imageUri.toString(), this);

            paths.add(path);

        }
    }

    /**
     * Same per-URI loop as handleSendMultipleVideo; a null list adds nothing.
     */
    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            for (int i = 0; i < imageUris.size(); i++) {
                String path = Utils.getRealPathFromURI2(imageUris.get(i).toString(), this);

                paths.add(path);
            }
        }
    }


    /**
     * The enabled home button is handled in onOptionsItemSelected, which finishes the screen
     * without sending anything.
     */
    private void manageActionBar() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.user_list));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Home closes the screen and reports the item as handled; every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onDestroy() {
        // The isClosed check stops a second close; the Realm is closed before the superclass
        // teardown runs.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();
    }


}
