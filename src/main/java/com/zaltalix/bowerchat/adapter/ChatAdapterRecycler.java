/*
 * Chat message adapter for ChatActivity. It keeps ChatAdapterRecyclerBaseNew's binding and then
 * hides the sender/receiver section of every message row.
 */
package com.zaltalix.bowerchat.adapter;

import android.app.Application;
import android.view.View;

import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.utils.VideoRequestHandler;

import java.util.List;

public class ChatAdapterRecycler extends ChatAdapterRecyclerBaseNew {

    public ChatAdapterRecycler(ChatActivity context, List<Message> messages, UserDetail myDetail, UserDetail friendDetail, Application application, VideoRequestHandler videoRequestHandler) {
        super(context, messages, myDetail, friendDetail, application, videoRequestHandler);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        super.onBindViewHolder(vh, position);
        // Hiding the section after super.onBindViewHolder overrides the visibility the base chose
        // for this row.
        vh.llSenderReceiverLayout.setVisibility(View.GONE);

    }

}
