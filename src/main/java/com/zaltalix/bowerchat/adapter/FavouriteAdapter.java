/*
 * Binds chat messages for the favourites screen by reusing the base chat adapter's row binding
 * unchanged, then making each row's sender/receiver layout visible whatever the base binding
 * chose.
 */
package com.zaltalix.bowerchat.adapter;

import android.app.Application;
import android.view.View;

import com.zaltalix.bowerchat.FavouritesActivity;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.utils.VideoRequestHandler;

import java.util.List;

public class FavouriteAdapter extends ChatAdapterRecyclerBaseNew {

    public FavouriteAdapter(FavouritesActivity chatActivity, List<Message> messages, UserDetail myDetail, UserDetail friendDetail, Application mApp, VideoRequestHandler videoRequestHandler) {
        super(chatActivity, messages, myDetail, friendDetail, mApp, videoRequestHandler);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The base binding runs first, so the visibility set on the next line overrides it for
        // this view.
        super.onBindViewHolder(holder, position);
        holder.llSenderReceiverLayout.setVisibility(View.VISIBLE);
    }
}
