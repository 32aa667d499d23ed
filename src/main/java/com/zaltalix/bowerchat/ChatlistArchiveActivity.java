package com.zaltalix.bowerchat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltalix.bowerchat.adapter.ArchiveChatAdapter;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.models.UserDetail;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * The archived chats (opened from the chat list menu). ArchiveChatAdapter opens, deletes and
 * restores them through this screen's realm, then calls refreshContent.
 */
public class ChatlistArchiveActivity extends BaseActivity {

    private static final String TAG = ChatlistArchiveActivity.class.getSimpleName();
    public Realm realm;
    private RecyclerView rvArchive;
    private UserDetail myDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatlist_archive, 101, savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.archive));

        realm = Realm.getDefaultInstance();
        myDetail = new MyPreference(this).getDetail();
        rvArchive = (RecyclerView) findViewById(R.id.list);
        rvArchive.setLayoutManager(new LinearLayoutManager(this));
        refreshContent();
    }

    /**
     * Rebuilds the list from the archived users and groups in Realm.
     */
    public void refreshContent() {
        List<UserDetail> archiveList = RealmAdapter.getArchiveChats(realm, this);
        // As in the chat list, a non-group chat without messages (a deleted chat) is not shown
        for (int i = archiveList.size() - 1; i >= 0; i--) {
            if (archiveList.get(i).getLastMessage() == null && !archiveList.get(i).isGroup()) {
                archiveList.remove(i);
            }
        }
        AppLog.Log(TAG, "refreshContent", "Archive List Size :: " + archiveList.size());
        ArchiveChatAdapter adapter = new ArchiveChatAdapter(new ArrayList<UserDetail>(), myDetail, R.layout.chat_item, this, getApplicationContext());
        adapter.addLists(archiveList);
        rvArchive.setAdapter(adapter);
    }

    public void animateActivity(UserDetail friend, View view) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("friend_detail", friend);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (realm != null && !realm.isClosed())
            realm.close();
        super.onDestroy();
    }
}
