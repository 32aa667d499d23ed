package com.zaltalix.bowerchat.adapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.ChatBroadcastActivity;
import com.zaltalix.bowerchat.FavouritesActivity;
import com.zaltalix.bowerchat.FullScreenView;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for chat rows. The two methods here bind the user's own location and image messages,
 * including tap, long-press and selection handling while an ActionMode is open.
 */
public class ChatAdapterRecyclerBaseNew extends RecyclerView.Adapter<ChatAdapterRecyclerBaseNew.ViewHolder>  {
    private String TAG = ChatAdapterRecyclerBaseNew.class.getSimpleName();

    private ActionMode mActionMode;

    private UserDetail friendDetail;

    /**
     * Messages picked while mActionMode is open; its size is shown as the action mode title.
     */
    private List<Message> selectedMessages=new ArrayList<>();
    /**
     * Image messages whose upload-complete indicator has already run, so later binds hide the
     * progress overlay at once.
     */
    private List<Message> imageMessageStatuses=new ArrayList<>();
    /**
     * When non-null, tapping a message opens its conversation at that message instead of opening
     * the map or full-screen image.
     */
    private FavouritesActivity favouritesActivity;
    private Picasso picasso;

    /**
     * Binds a location message. The four-field form is "lat?--lon?--place?--address", with
     * backslashes stripped from each field; "lat,lon" is also accepted.
     */
    private void prepareMineLocationMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime,
                                            int messageStatus){
        final String message=tmpMessage.getMessage();
        viewHolder.tvMineLocationSendTime.setText(messageTime);
        if (tmpMessage.isFavourite()) {
            viewHolder.ivMineLocationFavourite.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMineLocationFavourite.setVisibility(View.GONE);
        }
        if (tmpMessage.isBroadcastMessage()) {
            viewHolder.ivMineLocationBroadcast.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMineLocationBroadcast.setVisibility(View.GONE);
        }

        viewHolder.ivMineLocationThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three tap modes: with no action mode the tap opens content; in action mode it
                // toggles selection; type -99 messages cannot be selected and only show a toast.
                if(mActionMode==null) {
                    if (favouritesActivity!=null) {
                        // findFriend runs first because the intent below reads the friendDetail
                        // field it sets.
                        findFriend(tmpMessage);

                        Intent intent;
                        // A friend whose image contains "broadcast" opens the broadcast screen
                        // instead of the normal chat.
                        if( friendDetail.getImage().contains("broadcast")){
                            intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                        } else {
                            intent = new Intent(getActivity(), ChatActivity.class);
                        }
                        intent.putExtra("friend_detail", friendDetail);
                        intent.putExtra("localMsgId", tmpMessage.getId());
                        AppLog.Log(TAG, "prepareMineLocationMessage", "FRIEND DETAIL: friend_detail");
                        getActivity().startActivity(intent);

                    } else {
                        // The keyboard is hidden before handing off to the map.
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        //open maps directly
                        if (message.contains("?--")) {
                            // For example "41.0?--29.0?--Cafe?--Main St" gives latitude "41.0" and
                            // longitude "29.0".
                            String[] msg = message.split("\\?--");
                            String latitude = msg[0].replace("\\", "");
                            String longitude = msg[1].replace("\\", "");
                            openMap(getActivity().getResources().getString(R.string.text_location) + friendDetail.getName(), latitude, longitude);

                        } else if (message.contains(",")) {
                            String[] msg = message.split(",");
                            String latitude = msg[0];
                            String longitude = msg[1];
                            openMap(getActivity().getResources().getString(R.string.text_location) + friendDetail.getName(), latitude, longitude);
                        } else if (message.contains("false")) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.error_no_location_found), Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (tmpMessage.getMessage_type() != -99) {
                    // The view's selected state decides add or remove, and the Message flag is
                    // kept in step with it.
                    if(!viewHolder.itemView.isSelected()) {
                        selectedMessages.add(tmpMessage);
                        mActionMode.setTitle("" + selectedMessages.size());
                        if(!tmpMessage.isSelected()) {
                            tmpMessage.setSelected(true);
                            viewHolder.itemView.setSelected(true);
                        }
                    } else {
                        selectedMessages.remove(tmpMessage);
                        mActionMode.setTitle("" + selectedMessages.size());
                        if(tmpMessage.isSelected()) {
                            tmpMessage.setSelected(false);
                            viewHolder.itemView.setSelected(false);
                        }
                    }
                    // The menu is rebuilt after each change because the count and the selection
                    // itself changed.
                    organizeMenu();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.error_choose), Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewHolder.ivMineLocationThumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the click listener does not also run.
                performLongClick(viewHolder.itemView, tmpMessage);
                return true;
            }
        });

        String title=null;
        boolean acceptTitle=true;
        String mapURL;
        // A message with fewer than four "?--" fields throws here, and the comma form is tried
        // instead. In that case title stays null and the header is hidden.
        try {
            /*0 --> LATITUDE
            * 1 --> LONGITUDE
            * 2 --> LOCATION/PLACE NAME
            * 3 --> ADDRESS*/
            mapURL = getImageUrlFromLatLon(message.split("\\?--")[0].replace("\\", ""),
                    message.split("\\?--")[1].replace("\\", ""));
            String locationName = message.split("\\?--")[2].replace("\\", "");
            String address = message.split("\\?--")[3].replace("\\", "");

            title =   "<b>"+locationName+"</b><br/>"+address;
            AppLog.Log(TAG, "prepareMineLocationMessage", title);
            viewHolder.tvMineLocationHeader.setText(Utils.fromHtml(title));
            if(viewHolder.tvMineLocationHeader.getText().toString().equals("")){
                viewHolder.tvMineLocationHeader.setVisibility(View.GONE);
            }
            // A title containing a degree sign is not shown as a place header.
            if(title.contains("°")){
                acceptTitle=false;
            }
        } catch (ArrayIndexOutOfBoundsException e1) {
            try {
                mapURL = getImageUrlFromLatLon(message.split(",")[0], message.split(",")[1]);
            } catch (ArrayIndexOutOfBoundsException e2) {
                // fall back to a fixed default location
                mapURL = getImageUrlFromLatLon("38.423734", "38.423734");
            }
        } catch (Exception e1) {
            mapURL = getImageUrlFromLatLon("38.423734", "38.423734");
        }
        // The header is shown only when the four-field parse succeeded and the title was accepted.
        if(title!=null && acceptTitle) {
            viewHolder.tvMineLocationHeader.setVisibility(View.VISIBLE);
            viewHolder.tvMineLocationHeader.setText(Utils.fromHtml(title));
        } else {
            viewHolder.tvMineLocationHeader.setVisibility(View.GONE);
        }
        if(title==null){
            viewHolder.tvMineLocationHeader.setVisibility(View.GONE);
        }
        viewHolder.ivMineLocationThumbnail.setBackground(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.frame));

        Glide.with(getActivity())
                .load(mapURL)
                .placeholder(R.drawable.googlemaps_cms)
                .error(R.drawable.googlemaps_cms)
                .into(viewHolder.ivMineLocationThumbnail);

        // Status 1 shows one grey check, 2 two grey checks, 3 green checks and 99 an error icon;
        // any other value hides the icon.
        if (messageStatus==1) viewHolder.ivMineLocationSendStatus.
                setImageResource(R.drawable.ic_check_grey600_18dp);
        else if (messageStatus==2) viewHolder.ivMineLocationSendStatus.
                setImageResource(R.drawable.ic_check_all_grey600_18dp);
        else if (messageStatus==3) viewHolder.ivMineLocationSendStatus.
                setImageResource(R.drawable.ic_check_all_green);
        else if (messageStatus==99) viewHolder.ivMineLocationSendStatus.
                setImageResource(R.drawable.error);
        else viewHolder.ivMineLocationSendStatus.setVisibility(View.GONE);


    }

    /**
     * Binds an image message. The text is "path" or "path?--header". The message may start its
     * upload, show upload progress or offer a retry.
     */
    private void prepareMineImageMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime,
                                         int messageStatus, int msgId, int tempMsgId, final UserDetail friendDetail, int messageType){
        // Resetting to the placeholder first keeps a recycled holder from showing the previous
        // row's image while the new one loads.
        viewHolder.ivMineImage.setImageResource(R.drawable.place_holder_image);
        viewHolder.ivMineQuickForward.setVisibility(View.VISIBLE);

        String message=tmpMessage.getMessage();
        AppLog.Log(TAG, "prepareMineImageMessage", "message "+message);
        viewHolder.tvMineImageSendTime.setText(messageTime);
        if (tmpMessage.isFavourite()) {
            viewHolder.ivMineFavouriteImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMineFavouriteImage.setVisibility(View.GONE);
        }
        if (tmpMessage.isBroadcastMessage()) {
            viewHolder.ivMineBroadcastImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMineBroadcastImage.setVisibility(View.GONE);
        }

        final String[] headerWithImagePath = message.split("\\?--");
        // With no "?--" the split has one element and there is no header.
        if (headerWithImagePath.length == 1) {
            viewHolder.tvMineImageHeader.setVisibility(View.GONE);
        } else if (headerWithImagePath[1] != null) {
            viewHolder.tvMineImageHeader.setVisibility(View.VISIBLE);
            viewHolder.tvMineImageHeader.setText(headerWithImagePath[1]);
        }

        //check whether it is in default ImagePath
        File image=new File(headerWithImagePath[0]);
        // The stored path is tried as given first, then relative to Constant.imagelocalPath.
        if(!image.exists()){
            image=new File(Constant.imagelocalPath+headerWithImagePath[0]);
        }
        // Tagging with the application context lets Picasso requests be paused or cancelled as a
        // group. The resize keeps decoding to a 200dp square.
        picasso
                .load(image)
                .placeholder(R.drawable.place_holder_image)
                .error(R.drawable.place_holder_image)
                .centerCrop()
                .tag(getActivity().getApplicationContext())
                .resize(Utils.dpToPx(200), Utils.dpToPx(200))
                .into(viewHolder.ivMineImage);

        viewHolder.ivMineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mActionMode==null) {
                    if (favouritesActivity!=null) {
                        findFriend(tmpMessage);

                        Intent intent;
                        if( friendDetail.getImage().contains("broadcast")){
                            intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                        } else {
                            intent = new Intent(getActivity(), ChatActivity.class);
                        }
                        intent.putExtra("friend_detail", friendDetail);
                        intent.putExtra("localMsgId", tmpMessage.getId());
                        AppLog.Log(TAG, "prepareMineImageMessage", "FRIEND DETAIL: friend_detail");
                        getActivity().startActivity(intent);

                    } else {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        Intent intent = new Intent(getActivity().getApplicationContext(), FullScreenView.class);
                        intent.putExtra("friend_detail", friendDetail);
                        intent.putExtra("which", "inchatgallery");
                        intent.putExtra("path", headerWithImagePath[0]);
                        intent.putExtra("friend_id", friendDetail.getUserId());
                        getActivity().startActivity(intent);
                    }
                } else if(tmpMessage.getMessage_type()!=-99) {
                    if(!v.isSelected()) {
                        selectedMessages.add(tmpMessage);
                        mActionMode.setTitle(""+selectedMessages.size());
                        if(!tmpMessage.isSelected()){
                            tmpMessage.setSelected(true);
                            v.setSelected(true);
                        }
                    } else {
                        selectedMessages.remove(tmpMessage);
                        mActionMode.setTitle(""+selectedMessages.size());
                        if(tmpMessage.isSelected()){
                            tmpMessage.setSelected(false);
                            v.setSelected(false);
                        }
                    }
                    organizeMenu();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.error_choose), Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewHolder.ivMineImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                performLongClick(viewHolder.itemView, tmpMessage);
                return true;
            }
        });
        final MessageModel model=new MessageModel();
        model.setMessage(message);
        model.setForwarding(tmpMessage.isForwarding());
        model.setMessageId(tmpMessage.getMessage_id());
        model.setId(tmpMessage.getId());
        model.setUserID(tmpMessage.getUser_id());
        // Type 2 marks this model as an image message.
        model.setMessageType(2);
        model.setTempMsgID(tmpMessage.getTemp_message_id());
        model.setFriendId(tmpMessage.getFriend_id());
        // Who is 2 for group chats and 1 for one-to-one chats.
        if(friendDetail.isGroup()){
            model.setWho(2);
        } else {
            model.setWho(1);
        }
        AppLog.Log(TAG, "prepareMineImageMessage", "Image message_status for holderPosition("+viewHolder.getAdapterPosition()+") :: msg_id"+msgId+";status:"+messageStatus );
        // Status 0 means not yet uploaded. The model gets status 5 and is written through
        // RealmAdapter before the upload starts. A later bind that sees status 5 only shows the
        // progress overlay and does not start the upload again.
        if (messageStatus==0){
            model.setMessageStatus(5);
            RealmAdapter.updateMessageId(model , RealmControl());
            startUploadImageService(viewHolder, model);
        }
        else if (messageStatus==5){
            viewHolder.rlMineImageProgress.setVisibility(View.VISIBLE);
        }
        else if (messageStatus==99) {
            viewHolder.rlMineImageProgress.setVisibility(View.VISIBLE);
            viewHolder.cpbMineImageProgress.setVisibility(View.VISIBLE);
            // For a failed upload (99), tapping the progress bar retries it with the same model.
            viewHolder.cpbMineImageProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startUploadImageService(viewHolder, model);
                }
            });
        }
        else viewHolder.rlMineImageProgress.setVisibility(View.GONE);

        // Upload progress is looked up by temp message id, since no server id may exist yet.
        if(ControlContainsKey(tempMsgId)){
            AppLog.Log(TAG, "prepareMineImageMessage", "temp_msg_id found");
            int value=getProgressValue(tempMsgId);
            if(value<100){
                // Values 0 to 98 and 99 are drawn the same way; the second branch only adds a log
                // line.
                if(value<=98) {
                    viewHolder.rlMineImageProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbMineImageProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbMineImageProgress.setProgress(value);
                    viewHolder.tvMineImageProgress.setText(String.valueOf(value));
                } else if (value == 99){
                    viewHolder.rlMineImageProgress.setVisibility(View.VISIBLE);
                    AppLog.Log(TAG, "prepareMineImageMessage", "2. video upload value :: " + value+" temp_msg_id :: "+tempMsgId);
                    viewHolder.cpbMineImageProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbMineImageProgress.setProgress(value);
                    viewHolder.tvMineImageProgress.setText(String.valueOf(value));
                }
            } else {
                // On reaching 100 the first time, the full bar stays for 2500 ms, then the overlay
                // hides. The message is recorded so the next bind skips this delay.
                if(!imageMessageStatuses.contains(tmpMessage)) {
                    // The completion indicator runs only if the overlay is already showing for
                    // this holder.
                    if (viewHolder.rlMineImageProgress.getVisibility() == View.VISIBLE) {
                        viewHolder.tvMineImageProgress.setVisibility(View.GONE);
                        viewHolder.cpbMineImageProgress.setVisibility(View.VISIBLE);
                        viewHolder.cpbMineImageProgress.setProgress(100);

                        final Handler handlerWSpinner = new Handler();
                        handlerWSpinner.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder.rlMineImageProgress.setVisibility(View.GONE);
                                imageMessageStatuses.add(tmpMessage);
                            }
                        }, 2500);
                    }
                } else {
                    viewHolder.rlMineImageProgress.setVisibility(View.GONE);
                }
            }
        } else {
            AppLog.Log(TAG, "prepareMineImageMessage", "temp_msg_id not found");
            viewHolder.rlMineImageProgress.setVisibility(View.GONE);
        }

        if (messageStatus==1) viewHolder.ivMineImageSendStatus.
                setImageResource(R.drawable.ic_check_grey600_18dp);
        else if (messageStatus==2) viewHolder.ivMineImageSendStatus.
                setImageResource(R.drawable.ic_check_all_grey600_18dp);
        else if (messageStatus==3) viewHolder.ivMineImageSendStatus.
                setImageResource(R.drawable.ic_check_all_green);
        else if (messageStatus==99) viewHolder.ivMineImageSendStatus.
                setImageResource(R.drawable.error);
        else viewHolder.ivMineImageSendStatus.setVisibility(View.GONE);

        // Quick forward sends this message on directly, without entering selection mode.
        viewHolder.ivMineQuickForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardMessage(tmpMessage);
            }
        });
    }
}
