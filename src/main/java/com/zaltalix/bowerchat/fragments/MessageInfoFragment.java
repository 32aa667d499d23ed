package com.zaltalix.bowerchat.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltalix.bowerchat.ChatBroadcastActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.adapter.MessageStatusMemberAdapter;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows, for one of my messages (args "msg_id", "temp_msg_id"), who has seen it, who has received
 * it and who has not yet, with the time of each. Hosted in the chat screen's lv_chat_frame; the
 * chat screen is a ChatBroadcastActivity too.
 */
public class MessageInfoFragment extends Fragment {
    private static final String TAG = MessageInfoFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_info, container, false);
        int msgId = getArguments().getInt("msg_id");
        int tempMsgId = getArguments().getInt("temp_msg_id");
        AppLog.Log(TAG, "onCreateView", "msg_id :: " + msgId + " temp_msg_id :: " + tempMsgId);

        ChatBroadcastActivity host = (ChatBroadcastActivity) getActivity();
        List<MessageModel> statuses = RealmAdapter.getStatusesForMessageDetail(tempMsgId, host.friendDetail, host.myDetail, host.realm);

        // One list per status: seen (3), delivered (2), and the rest. A seen row comes twice
        // from the query, the second time as delivered.
        List<UserDetail> seenUsers = new ArrayList<>();
        List<MessageModel> seenStatuses = new ArrayList<>();
        List<UserDetail> deliveredUsers = new ArrayList<>();
        List<MessageModel> deliveredStatuses = new ArrayList<>();
        List<UserDetail> sentUsers = new ArrayList<>();
        List<MessageModel> sentStatuses = new ArrayList<>();
        for (MessageModel status : statuses) {
            // A recipient is a contact, or else a member of one of my groups.
            UserDetail user = RealmAdapter.getUserDetail(status.getFriendId(), host.realm);
            if (user == null) {
                user = RealmAdapter.getGroupUserForStatus(status.getFriendId(), host.realm);
            }
            if (user == null) {
                continue;
            }
            if (status.getMessageStatus() == 3) {
                seenUsers.add(user);
                seenStatuses.add(status);
            } else if (status.getMessageStatus() == 2) {
                deliveredUsers.add(user);
                deliveredStatuses.add(status);
            } else {
                sentUsers.add(user);
                sentStatuses.add(status);
            }
        }
        showList(view, R.id.tv_message_info_seen, R.id.rv_message_info_seen, seenUsers, seenStatuses);
        showList(view, R.id.tv_message_info_delivered, R.id.rv_message_info_delivered, deliveredUsers, deliveredStatuses);
        showList(view, R.id.tv_message_info_sent, R.id.rv_message_info_sent, sentUsers, sentStatuses);
        return view;
    }

    /**
     * An empty list is hidden with its header.
     */
    private void showList(View view, int headerId, int listId, List<UserDetail> users, List<MessageModel> statuses) {
        RecyclerView list = (RecyclerView) view.findViewById(listId);
        if (users.isEmpty()) {
            view.findViewById(headerId).setVisibility(View.GONE);
            list.setVisibility(View.GONE);
            return;
        }
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new MessageStatusMemberAdapter(getActivity(), users, statuses));
    }
}
