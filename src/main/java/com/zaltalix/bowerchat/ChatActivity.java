package com.zaltalix.bowerchat;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.zaltalix.bowerchat.adapter.ChatAdapterRecycler;
import com.zaltalix.bowerchat.adapter.ChatAdapterRecyclerBaseNew;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.UserDetail;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * Chat screen with one friend or a group (extra "friend_detail"). It is the broadcast screen
 * except where a chat differs from a broadcast list: its adapter, who 1 or 2, the last message id
 * of the User or Group row, no personal copies per member (sendMessage then goes to message.php or
 * message_group.php and over XMPP to the friend's JID or each group member), a draft per chat, and
 * the open chat kept in the pref "current_chat_user_id" so the services do not notify about it.
 */
public class ChatActivity extends ChatBroadcastActivity {

    private static final String TAG = ChatActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The draft key is read while the views are set up, so it is set before that.
        UserDetail friend = getIntent().getParcelableExtra("friend_detail");
        extensionLastMessage = (friend.isGroup() ? "group_" : "chat_") + friend.getUserId();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ChatAdapterRecyclerBaseNew newChatAdapter() {
        return new ChatAdapterRecycler(this, messages, myDetail, friendDetail, getApplication(), videoRequestHandler);
    }

    @Override
    protected int who() {
        return friendDetail.isGroup() ? 2 : 1;
    }

    @Override
    protected int updateChatLastMessageId(int lastMessageId, Realm realm) {
        return RealmAdapter.updateLastMessageId(lastMessageId, friendDetail.getUserId(), friendDetail.isGroup(), realm);
    }

    /**
     * A chat is no broadcast list: nobody gets a personal copy.
     */
    @Override
    protected List<UserDetail> getBroadcastMembers(Realm realm) {
        return new ArrayList<>();
    }

    @Override
    protected void friendDetail() {
        Utils.openFriendDetail(this, friendDetail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.Log(TAG, "onResume", "current_chat_user_id " + friendDetail.getUserId());
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("current_chat_user_id", friendDetail.getUserId()).apply();
    }

    /**
     * Leaving the chat, its messages count as seen for the unread banner (message_read_2), so next
     * time the banner stands above the first message that came after this visit.
     */
    @Override
    protected void onPause() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("current_chat_user_id", 0).apply();
        RealmAdapter.updateUnreadMessagestoReadedMessages(myDetail.getUserId(), friendDetail.getUserId(), who(), realm);
        super.onPause();
    }
}
