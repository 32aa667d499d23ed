package com.zaltalix.bowerchat.adapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zaltalix.bowerchat.R;
import com.dd.CircularProgressButton;

/**
 * Adapter for chat items. Its ViewHolder type is the nested class below, so every holder it
 * creates carries the views for both message sides at once.
 */
public class ChatAdapterRecyclerBaseNew extends RecyclerView.Adapter<ChatAdapterRecyclerBaseNew.ViewHolder> {

    // Finds and keeps the views of one chat item, for both the own and the friend side.
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * All lookups run once, when the holder is created. Binding a reused holder then only sets
         * data on the stored fields instead of searching the view tree again. findViewById returns
         * null when the inflated layout has no view with that id, and casting null passes
         * silently. A layout missing one of these ids therefore fails only later, when binding
         * touches that field. A view whose class does not match its cast type fails here instead,
         * with a ClassCastException.
         */
        public ViewHolder(View view) {
            // Java requires the super call first. It stores view as itemView, which RecyclerView
            // uses to attach and recycle this holder.
            super(view);

            // Each lookup searches only below the given view, so matching ids inside other items
            // of the list do not interfere. Because RecyclerView reuses holders, whatever state an
            // earlier bind left on these views stays until the next bind changes it.
            ivMineQuickForward = (ImageView) view.findViewById(R.id.iv_mine_quick_forward);
            ivFriendQuickForward = (ImageView) view.findViewById(R.id.iv_friend_quick_forward);
            // The unread alert, date and sender/receiver views are looked up the same way as the
            // message views. If a row's layout lacks one of them, its field stays null, and
            // binding must not use it for that row.
            llUnreadMessagesAlert = (LinearLayout) view.findViewById(R.id.ll_unread_messages_alert);
            tvUnreadMessageAlert = (TextView) view.findViewById(R.id.tv_unread_message_alert);
            llReversedPart = (LinearLayout) view.findViewById(R.id.ll_reversed_part);
            llDate = (LinearLayout) view.findViewById(R.id.ll_date);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            llSenderReceiverLayout = (LinearLayout) view.findViewById(R.id.ll_sender_receiver_layout);
            tvSender = (TextView) view.findViewById(R.id.tv_sender);
            tvReceiver = (TextView) view.findViewById(R.id.tv_receiver);
            rlChatItemMineMain = (RelativeLayout) view.findViewById(R.id.rl_chat_item_mine_main);
            ivMineProfilePicture = (ImageView) view.findViewById(R.id.iv_mine_profile_picture);
            llChatItemMineOuter = (LinearLayout) view.findViewById(R.id.ll_chat_item_mine_outer);
            llMineTailAndPicture = (LinearLayout) view.findViewById(R.id.ll_mine_tail_and_picture);
            llMineContactPart = (LinearLayout) view.findViewById(R.id.ll_mine_contact_part);
            ivMineContact = (ImageView) view.findViewById(R.id.iv_mine_contact);
            tvMineContactName = (TextView) view.findViewById(R.id.tv_mine_contact_name);
            llMineBottomInformationsContact = (LinearLayout) view.findViewById(R.id.ll_mine_bottom_informations_contact);
            ivMineBroadcastContact = (ImageView) view.findViewById(R.id.iv_mine_broadcast_contact);
            ivMineFavouriteContact = (ImageView) view.findViewById(R.id.iv_mine_favourite_contact);
            tvMineContactSendTime = (TextView) view.findViewById(R.id.tv_mine_contact_send_time);
            ivMineContactSendStatus = (ImageView) view.findViewById(R.id.iv_mine_contact_send_status);
            llMineFilePart = (LinearLayout) view.findViewById(R.id.ll_mine_file_part);
            rlMineFile = (RelativeLayout) view.findViewById(R.id.rl_mine_file);
            ivMineFileType = (ImageView) view.findViewById(R.id.iv_mine_file_type);
            tvMineFileName = (TextView) view.findViewById(R.id.tv_mine_file_name);
            llMineFileBottomInformations = (LinearLayout) view.findViewById(R.id.ll_mine_file_bottom_informations);
            ivMineFileBroadcast = (ImageView) view.findViewById(R.id.iv_mine_file_broadcast);
            ivMineFileFavourite = (ImageView) view.findViewById(R.id.iv_mine_file_favourite);
            tvMineFileSendTime = (TextView) view.findViewById(R.id.tv_mine_file_send_time);
            ivMineFileSendStatus = (ImageView) view.findViewById(R.id.iv_mine_file_send_status);
            rlMineFileProgress = (RelativeLayout) view.findViewById(R.id.rl_mine_file_progress);
            // The layout element with this id must be a CircularProgressButton or a subclass of
            // it. The same holds for every other progress button cast below.
            cbpMineFileProgress = (CircularProgressButton) view.findViewById(R.id.cbp_mine_file_progress);
            tvMineFileProgress = (TextView) view.findViewById(R.id.tv_mine_file_progress);
            llMineImagePart = (LinearLayout) view.findViewById(R.id.ll_mine_image_part);
            ivMineImage = (ImageView) view.findViewById(R.id.iv_mine_image);
            llMineImageBottomInformations = (LinearLayout) view.findViewById(R.id.ll_mine_image_bottom_informations);
            ivMineBroadcastImage = (ImageView) view.findViewById(R.id.iv_mine_broadcast_image);
            ivMineFavouriteImage = (ImageView) view.findViewById(R.id.iv_mine_favourite_image);
            tvMineImageSendTime = (TextView) view.findViewById(R.id.tv_mine_image_send_time);
            ivMineImageSendStatus = (ImageView) view.findViewById(R.id.iv_mine_image_send_status);
            rlMineImageProgress = (RelativeLayout) view.findViewById(R.id.rl_mine_image_progress);
            cpbMineImageProgress = (CircularProgressButton) view.findViewById(R.id.cpb_mine_image_progress);
            tvMineImageProgress = (TextView) view.findViewById(R.id.tv_mine_image_progress);
            tvMineImageHeader = (TextView) view.findViewById(R.id.tv_mine_image_header);
            llMineLocationPart = (LinearLayout) view.findViewById(R.id.ll_mine_location_part);
            ivMineLocationThumbnail = (ImageView) view.findViewById(R.id.iv_mine_location_thumbnail);
            llMineLocationBottomInformations = (LinearLayout) view.findViewById(R.id.ll_mine_location_bottom_informations);
            ivMineLocationBroadcast = (ImageView) view.findViewById(R.id.iv_mine_location_broadcast);
            ivMineLocationFavourite = (ImageView) view.findViewById(R.id.iv_mine_location_favourite);
            tvMineLocationSendTime = (TextView) view.findViewById(R.id.tv_mine_location_send_time);
            ivMineLocationSendStatus = (ImageView) view.findViewById(R.id.iv_mine_location_send_status);
            tvMineLocationHeader = (TextView) view.findViewById(R.id.tv_mine_location_header);
            rlMineMessagePart = (RelativeLayout) view.findViewById(R.id.rl_mine_message_part);
            llMineMessageBottomInformations = (LinearLayout) view.findViewById(R.id.ll_mine_message_bottom_informations);
            ivMineMessageBroadcast = (ImageView) view.findViewById(R.id.iv_mine_message_broadcast);
            ivMineMessageFavourite = (ImageView) view.findViewById(R.id.iv_mine_message_favourite);
            tvMineMessageSendTime = (TextView) view.findViewById(R.id.tv_mine_message_send_time);
            ivMineMessageSendStatus = (ImageView) view.findViewById(R.id.iv_mine_message_send_status);
            tvMineMessage = (TextView) view.findViewById(R.id.tv_mine_message);
            rlMineSoundPart = (RelativeLayout) view.findViewById(R.id.rl_mine_sound_part);
            ivMineSoundProfile = (ImageView) view.findViewById(R.id.iv_mine_sound_profile);
            // The play and pause controls are cast to ImageView despite their btn prefix. The
            // layout may therefore use ImageView or a subclass such as ImageButton, but a plain
            // Button would throw here.
            btnMineSoundPlay = (ImageView) view.findViewById(R.id.btn_mine_sound_play);
            btnMineSoundPause = (ImageView) view.findViewById(R.id.btn_mine_sound_pause);
            // This running-playback bar must be a ProgressBar in the layout. It is separate from
            // the CircularProgressButton found further down for the same sound block.
            pbMineRunningSoundProgress = (ProgressBar) view.findViewById(R.id.pb_mine_running_sound_progress);
            tvMineSoundCurrentTime = (TextView) view.findViewById(R.id.tv_mine_sound_current_time);
            tvMineSoundCizgi = (TextView) view.findViewById(R.id.tv_mine_sound_cizgi);
            tvMineSoundTotalTime = (TextView) view.findViewById(R.id.tv_mine_sound_total_time);
            llMineSoundBottomInformations = (LinearLayout) view.findViewById(R.id.ll_mine_sound_bottom_informations);
            ivMineSoundBroadcast = (ImageView) view.findViewById(R.id.iv_mine_sound_broadcast);
            ivMineSoundFavourite = (ImageView) view.findViewById(R.id.iv_mine_sound_favourite);
            tvMineSoundSendTime = (TextView) view.findViewById(R.id.tv_mine_sound_send_time);
            ivMineSoundSendStatus = (ImageView) view.findViewById(R.id.iv_mine_sound_send_status);
            rlMineSoundProgress = (RelativeLayout) view.findViewById(R.id.rl_mine_sound_progress);
            cpbMineSoundProgress = (CircularProgressButton) view.findViewById(R.id.cpb_mine_sound_progress);
            tvMineSoundProgress = (TextView) view.findViewById(R.id.tv_mine_sound_progress);
            llMineVideoPart = (LinearLayout) view.findViewById(R.id.ll_mine_video_part);
            ivMineVideoThumbnail = (ImageView) view.findViewById(R.id.iv_mine_video_thumbnail);
            llMineVideoBottomInformations = (LinearLayout) view.findViewById(R.id.ll_mine_video_bottom_informations);
            ivMineVideoBroadcast = (ImageView) view.findViewById(R.id.iv_mine_video_broadcast);
            ivMineVideoFavourite = (ImageView) view.findViewById(R.id.iv_mine_video_favourite);
            tvMineVideoSendTime = (TextView) view.findViewById(R.id.tv_mine_video_send_time);
            ivMineVideoSendStatus = (ImageView) view.findViewById(R.id.iv_mine_video_send_status);
            llMineVideoUpload = (LinearLayout) view.findViewById(R.id.ll_mine_video_upload);
            ivMineVideoUpload = (ImageView) view.findViewById(R.id.iv_mine_video_upload);
            tvMineVideoLength = (TextView) view.findViewById(R.id.tv_mine_video_length);
            rlMineVideoProgress = (RelativeLayout) view.findViewById(R.id.rl_mine_video_progress);
            cpbMineVideoProgress = (CircularProgressButton) view.findViewById(R.id.cpb_mine_video_progress);
            tvMineVideoProgress = (TextView) view.findViewById(R.id.tv_mine_video_progress);
            tvMineVideoHeader = (TextView) view.findViewById(R.id.tv_mine_video_header);
            // The friend side starts here. Unlike the own side, it has no broadcast or send-status
            // views, so binding code for friend messages has no such fields to set.
            rlChatItemFriendMain = (RelativeLayout) view.findViewById(R.id.rl_chat_item_friend_main);
            ivFriendProfilePicture = (ImageView) view.findViewById(R.id.iv_friend_profile_picture);
            llChatItemFriendOuter = (LinearLayout) view.findViewById(R.id.ll_chat_item_friend_outer);
            llFriendTailAndPicture = (LinearLayout) view.findViewById(R.id.ll_friend_tail_and_picture);
            tvDisplayName = (TextView) view.findViewById(R.id.tv_display_name);
            tvDisplayNameMessage = (TextView) view.findViewById(R.id.tv_display_name_message);
            llFriendContactPart = (LinearLayout) view.findViewById(R.id.ll_friend_contact_part);
            ivFriendContact = (ImageView) view.findViewById(R.id.iv_friend_contact);
            tvFriendContactName = (TextView) view.findViewById(R.id.tv_friend_contact_name);
            llFriendContactBottomInformations = (LinearLayout) view.findViewById(R.id.ll_friend_contact_bottom_informations);
            ivFriendContactFavourite = (ImageView) view.findViewById(R.id.iv_friend_contact_favourite);
            tvFriendContactSendTime = (TextView) view.findViewById(R.id.tv_friend_contact_send_time);
            llFriendFilePart = (LinearLayout) view.findViewById(R.id.ll_friend_file_part);
            llFriendFile = (LinearLayout) view.findViewById(R.id.ll_friend_file);
            tvFriendFileName = (TextView) view.findViewById(R.id.tv_friend_file_name);
            ivFriendFileType = (ImageView) view.findViewById(R.id.iv_friend_file_type);
            rlFriendFileProgress = (RelativeLayout) view.findViewById(R.id.rl_friend_file_progress);
            cpbFriendFileProgress = (CircularProgressButton) view.findViewById(R.id.cpb_friend_file_progress);
            tvFriendFileProgress = (TextView) view.findViewById(R.id.tv_friend_file_progress);
            llFriendFileBottomInformations = (LinearLayout) view.findViewById(R.id.ll_friend_file_bottom_informations);
            ivFriendFileFavourite = (ImageView) view.findViewById(R.id.iv_friend_file_favourite);
            tvFriendFileSendTime = (TextView) view.findViewById(R.id.tv_friend_file_send_time);
            llFriendImagePart = (LinearLayout) view.findViewById(R.id.ll_friend_image_part);
            ivFriendImage = (ImageView) view.findViewById(R.id.iv_friend_image);
            llFriendImageBottomInformations = (LinearLayout) view.findViewById(R.id.ll_friend_image_bottom_informations);
            ivFriendImageFavourite = (ImageView) view.findViewById(R.id.iv_friend_image_favourite);
            tvFriendImageSendTime = (TextView) view.findViewById(R.id.tv_friend_image_send_time);
            rlFriendImageProgress = (RelativeLayout) view.findViewById(R.id.rl_friend_image_progress);
            cpbFriendImageProgress = (CircularProgressButton) view.findViewById(R.id.cpb_friend_image_progress);
            tvFriendImageProgress = (TextView) view.findViewById(R.id.tv_friend_image_progress);
            tvFriendImageHeader = (TextView) view.findViewById(R.id.tv_friend_image_header);
            llFriendLocationPart = (LinearLayout) view.findViewById(R.id.ll_friend_location_part);
            ivFriendLocation = (ImageView) view.findViewById(R.id.iv_friend_location);
            llFriendLocationBottomInformations = (LinearLayout) view.findViewById(R.id.ll_friend_location_bottom_informations);
            ivFriendLocationFavourite = (ImageView) view.findViewById(R.id.iv_friend_location_favourite);
            tvFriendLocationSendTime = (TextView) view.findViewById(R.id.tv_friend_location_send_time);
            tvFriendLocationHeader = (TextView) view.findViewById(R.id.tv_friend_location_header);
            rlFriendMessagePart = (RelativeLayout) view.findViewById(R.id.rl_friend_message_part);
            tvFriendMessage = (TextView) view.findViewById(R.id.tv_friend_message);
            llFriendMessageBottomInformations = (LinearLayout) view.findViewById(R.id.ll_friend_message_bottom_informations);
            ivFriendMessageFavourite = (ImageView) view.findViewById(R.id.iv_friend_message_favourite);
            tvFriendMessageSendTime = (TextView) view.findViewById(R.id.tv_friend_message_send_time);
            rlFriendSoundPart = (RelativeLayout) view.findViewById(R.id.rl_friend_sound_part);
            ivFriendSoundProfile = (ImageView) view.findViewById(R.id.iv_friend_sound_profile);
            btnFriendSoundPlay = (ImageView) view.findViewById(R.id.btn_friend_sound_play);
            btnFriendSoundPause = (ImageView) view.findViewById(R.id.btn_friend_sound_pause);
            pbFriendSoundRunningProgress = (ProgressBar) view.findViewById(R.id.pb_friend_sound_running_progress);
            tvFriendSoundCurrentTime = (TextView) view.findViewById(R.id.tv_friend_sound_current_time);
            tvFriendSoundCizgi = (TextView) view.findViewById(R.id.tv_friend_sound_cizgi);
            tvFriendSoundTotalTime = (TextView) view.findViewById(R.id.tv_friend_sound_total_time);
            llFriendBottomInformationsContact = (LinearLayout) view.findViewById(R.id.ll_friend_bottom_informations_contact);
            ivFriendSoundFavourite = (ImageView) view.findViewById(R.id.iv_friend_sound_favourite);
            tvFriendSoundSendTime = (TextView) view.findViewById(R.id.tv_friend_sound_send_time);
            rlFriendSoundProgress = (RelativeLayout) view.findViewById(R.id.rl_friend_sound_progress);
            cpbFriendSoundProgress = (CircularProgressButton) view.findViewById(R.id.cpb_friend_sound_progress);
            tvFriendSoundProgress = (TextView) view.findViewById(R.id.tv_friend_sound_progress);
            llFriendVideoPart = (LinearLayout) view.findViewById(R.id.ll_friend_video_part);
            ivFriendVideoThumbnail = (ImageView) view.findViewById(R.id.iv_friend_video_thumbnail);
            llFriendVideoBottomInformations = (LinearLayout) view.findViewById(R.id.ll_friend_video_bottom_informations);
            ivFriendVideoFavourite = (ImageView) view.findViewById(R.id.iv_friend_video_favourite);
            tvFriendVideoSendTime = (TextView) view.findViewById(R.id.tv_friend_video_send_time);
            llFriendVideoDownload = (LinearLayout) view.findViewById(R.id.ll_friend_video_download);
            ivFriendVideoDownload = (ImageView) view.findViewById(R.id.iv_friend_video_download);
            tvFriendVideoLength = (TextView) view.findViewById(R.id.tv_friend_video_length);
            rlFriendVideoProgress = (RelativeLayout) view.findViewById(R.id.rl_friend_video_progress);
            cpbFriendVideoProgress = (CircularProgressButton) view.findViewById(R.id.cpb_friend_video_progress);
            tvFriendVideoProgress = (TextView) view.findViewById(R.id.tv_friend_video_progress);
            tvFriendVideoHeader = (TextView) view.findViewById(R.id.tv_friend_video_header);
        }

        /**
         * These fields have package access, so the adapter and other classes in this package read
         * and set them directly. Each is assigned in the constructor and may be null, as described
         * there.
         */
        ImageView ivMineQuickForward, ivMineFileType, ivMineFileBroadcast, ivMineFileFavourite, ivMineFileSendStatus;

        TextView tvMineFileName, tvMineFileSendTime;

        RelativeLayout rlMineFileProgress;
        RelativeLayout rlMineFile;
        CircularProgressButton cbpMineFileProgress;
        TextView tvMineFileProgress;

        LinearLayout llMineFilePart;
        LinearLayout llMineFileBottomInformations;

        ImageView ivMineImage, ivMineBroadcastImage, ivMineFavouriteImage, ivMineImageSendStatus;

        TextView tvMineImageSendTime;
        TextView tvMineImageHeader;

        LinearLayout llMineImagePart;
        LinearLayout llMineImageBottomInformations;

        RelativeLayout rlMineImageProgress;
        CircularProgressButton cpbMineImageProgress;
        TextView tvMineImageProgress;

        ImageView ivMineLocationThumbnail, ivMineLocationBroadcast, ivMineLocationFavourite, ivMineLocationSendStatus;

        TextView  tvMineLocationSendTime;
        TextView  tvMineLocationHeader;

        LinearLayout llMineLocationPart;
        LinearLayout llMineLocationBottomInformations;

        RelativeLayout rlMineMessagePart;
        TextView tvMineMessage;
        LinearLayout llMineMessageBottomInformations;
        ImageView ivMineMessageBroadcast, ivMineMessageFavourite, ivMineMessageSendStatus;
        TextView tvMineMessageSendTime;

        RelativeLayout rlMineSoundPart;
        ImageView ivMineSoundProfile;
        ImageView btnMineSoundPlay;
        ImageView btnMineSoundPause;
        ProgressBar pbMineRunningSoundProgress;
        TextView tvMineSoundCurrentTime, tvMineSoundCizgi, tvMineSoundTotalTime;
        LinearLayout llMineSoundBottomInformations;
        ImageView ivMineSoundBroadcast,  ivMineSoundFavourite,  ivMineSoundSendStatus;
        TextView tvMineSoundSendTime;

        LinearLayout llMineVideoPart;

        LinearLayout llMineVideoUpload;
        ImageView ivMineVideoUpload;
        TextView tvMineVideoLength;

        ImageView ivMineVideoThumbnail;
        LinearLayout llMineVideoBottomInformations;
        ImageView ivMineVideoBroadcast, ivMineVideoFavourite, ivMineVideoSendStatus;
        TextView tvMineVideoSendTime;

        RelativeLayout rlMineVideoProgress;
        CircularProgressButton cpbMineVideoProgress;
        TextView tvMineVideoProgress;

        TextView tvMineSoundProgress;
        RelativeLayout rlMineSoundProgress;
        CircularProgressButton cpbMineSoundProgress;
        TextView tvMineVideoHeader;

        ImageView ivMineProfilePicture;

        ImageView ivMineContact;
        TextView tvMineContactName;

        LinearLayout llMineContactPart;
        LinearLayout llMineBottomInformationsContact;

        ImageView ivMineBroadcastContact, ivMineFavouriteContact,  ivMineContactSendStatus;

        TextView tvMineContactSendTime, tvDisplayNameMessage;

        LinearLayout llChatItemMineOuter;
        LinearLayout llMineTailAndPicture;

        RelativeLayout rlChatItemMineMain, rlChatItemFriendMain;

        ImageView ivFriendQuickForward, ivFriendFileType, ivFriendFileFavourite;

        TextView tvFriendFileName, tvFriendFileSendTime;

        RelativeLayout rlFriendFileProgress;
        CircularProgressButton cpbFriendFileProgress;
        TextView tvFriendFileProgress;

        LinearLayout llFriendFilePart, llFriendFile;
        LinearLayout llFriendFileBottomInformations;

        LinearLayout llFriendImagePart;

        ImageView ivFriendProfilePicture;

        LinearLayout llFriendContactPart;

        ImageView ivFriendContact;
        TextView tvFriendContactName;
        LinearLayout llFriendContactBottomInformations;
        ImageView ivFriendContactFavourite;
        TextView tvFriendContactSendTime;

        LinearLayout llDate;
        TextView tvDate;
        LinearLayout llReversedPart;
        LinearLayout llUnreadMessagesAlert;  TextView tvUnreadMessageAlert, tvDisplayName;

        LinearLayout llChatItemFriendOuter;
        LinearLayout llFriendTailAndPicture;

        /**
         * Being final, this field must be assigned exactly once in every constructor, so moving
         * its lookup out of the constructor stops compilation. Being public, it is also reachable
         * outside the package, unlike the other fields.
         */
        public final LinearLayout llSenderReceiverLayout;
        TextView tvSender;
        TextView tvReceiver;
    }
}
