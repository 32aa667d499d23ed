package com.zaltalix.bowerchat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zaltalix.bowerchat.R;
import com.dd.CircularProgressButton;

// The nested ViewHolder declares the chat item's views and binds them from a row view.
public class ChatAdapterRecyclerBase extends RecyclerView.Adapter<ChatAdapterRecyclerBase.ViewHolder> {

    /**
     * Static nested class, so a holder keeps no reference to the adapter instance. One row layout
     * carries the views for every message kind; each field ending in F has a partner of the same
     * name without it, bound from an id ending in _f.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /** The tv message. */

        final TextView tvMessage;
        /** The tv header. */
        final TextView tvHeader;

        final TextView tvHeaderF;
        /** The tv time. */
        TextView tvTime;

        /** The tv time sound. */
        final TextView tvTimeSound;
        /** The tv time contact. */
        final TextView tvTimeContact;

        final TextView tvTimeFile;


        /** The iv message status. */
        final ImageView ivMessageStatus;

        /** The iv message status. */
        final ImageView ivMessageStatusSound;
        final ImageView ivMessageStatusContact;

        final ImageView ivMessageStatusFile;


        final LinearLayout ll_file_area;
        final LinearLayout ll_file_area_f;
        final LinearLayout llChat;
        final LinearLayout llChatMessage;
        final LinearLayout llChatMessageF;


        final ImageView ivUserImage;
        final ImageView ivUserImageF;

        /** The p bar. */
        final ProgressBar pBar;

        final ProgressBar pBarStatus;
        final ProgressBar pBarStatusSound;

        final ImageView iv_message_image;

        final RelativeLayout rLayout;
        final RelativeLayout rLayoutSound;
        final RelativeLayout tv_message_chat_item_outer;

        /**
         * Four progress buttons declared together. They are bound from item_bar_progress,
         * item_bar_progress_f, item_bar_progress_file and item_bar_progress_file_f.
         */
        final CircularProgressButton itemFileProgress,itemFileProgressF,itemProgress,itemProgressF;

        /** The tv message f. */
        final TextView tvMessageF;
        /** The tv time f. */
        final TextView tvTimeF;


        final TextView tvTimeImage;

        final TextView tvTimeImageF;

        final TextView tvTimeFileF;

        final TextView tvTimeContactF;

        final TextView tvTimeSoundF;

        final ImageView ivMessageStatusImage;


        /**
         * One of only three public fields, with tvSender and tvReceiver. All other fields are
         * package-private and reachable only from code in the adapter package.
         */
        public final LinearLayout llSenderReceiverLayout;
        final LinearLayout llPlayDownloadLayout;
        final LinearLayout llPlayDownloadLayoutF;


        final TextView tvVideoDuration;

        final TextView tvVideoDurationF;
        final RelativeLayout rlVideoDuration;
        final RelativeLayout rlVideoDurationF;


        final LinearLayout llFileTimeF;


        /** The btn play. */
        final ImageView btnPlay;
        /** The btn pause. */
        final ImageView btnPause;
        /** The btn play f. */
        final ImageView btnPlayF;
        /** The btn pause f. */
        final ImageView btnPauseF;
        /** The ll chat item f. */
        final LinearLayout llChatF;
        /** The iv message image f. */
        final ImageView iv_message_imageF;
        /** The p bar f. */
        final ProgressBar pBarF;
        /** The rl image part f. */
        final RelativeLayout rLayoutF;
        /** The rl sound part f. */
        final RelativeLayout rLayoutSoundF;
        /** The iv download. */
        final ImageView iv_download;

        final ImageView iv_download_f;
        /** The rl contact part f. */
        final RelativeLayout rlContactPartF;
        /** The tv contact name f. */
        final TextView tvContactNameF;

        /** The rl file part. */
        final RelativeLayout rlFilePart;
        /** The rl file part f. */
        final RelativeLayout rlFilePartF;
        /** The tv progress file. */
        final TextView tvFileProgress;
        /** The tv progress file f. */
        final TextView tvFileProgressF;
        /** The tv file name. */
        final TextView tvFileName;
        /** The tv file name f. */
        final TextView tvFileNameF;
        /** The iv file type. */
        final ImageView ivFileType;
        /** The iv file type f. */
        final ImageView ivFileTypeF;

        final TextView tvSoundPb;
        /** The tv progress. */
        final TextView tvProgress;
        /** The tv progress f. */
        final TextView tvProgressF;

        /**
         * Sound playback views come in pairs: a progress bar plus current and total time text for
         * each side. They are bound from pb_sound_progress, tv_sound_current_time and
         * tv_sound_total_time and their _f forms.
         */
        final ProgressBar pbSoundProgress;
        final ProgressBar pbSoundProgressF;
        final TextView tvSoundCurrent;
        final TextView tvSoundCurrentF;
        final TextView tvSoundTotal;
        final TextView tvSoundTotalF;

        /** The rl contact part. */
        final RelativeLayout rlContactPart;
        /** The tv contact name. */
        final TextView tvContactName;

        /** The iv favourite. */
        final ImageView ivFavourite;

        /** The iv favourite. */
        final ImageView ivFavouriteimg;

        /** The iv favourite. */
        final ImageView ivFavouriteSound;
        final ImageView ivFavouriteContact;

        final ImageView ivFavouriteFile;

        final ImageView ivFavouriteF;

        final ImageView ivFavouriteimgF;

        final ImageView ivFavouriteContactF;

        final ImageView ivFavouriteSoundF;

        final ImageView ivFavouriteFileF;


        /** The iv broadcast. */
        final ImageView ivBroadcastImage;
        final ImageView ivBroadcastTextMessage;
        final ImageView ivBroadcastSound;
        final ImageView ivBroadcastContact;
        final ImageView ivBroadcastFile;

        /** The tv display name. */
        final TextView tvDisplayName;

        /**
         * Time containers per message kind. Image rows use llImageTime/llImageTimeF, and text rows
         * use llNormalTime/llNormalTimeF. Sound, contact and file each have their own container on
         * the F side.
         */
        final LinearLayout llImageTime;
        final LinearLayout llNormalTime;
        final LinearLayout llNormalTimeSound;
        final LinearLayout llImageTimeF;
        final LinearLayout llNormalTimeF;
        final LinearLayout llContactTimeF;
        final LinearLayout llSoundTimeF;
        public final TextView tvSender;
        public final TextView tvReceiver;
        final ImageView ivSoundUser;
        final ImageView ivSoundUserF;

        /**
         * The load-more row is part of the same layout. rlLoadMore holds btnLoadMore, so hiding
         * the container hides the button too.
         */
        final RelativeLayout rlLoadMore;
        final Button btnLoadMore;

        final RelativeLayout rlMine;
        final RelativeLayout rlFriend;

        final RelativeLayout rlMessageReversed;

        final TextView tvMessageReversed;

        final RelativeLayout rlDate;

        final TextView tvDate;

        final ProgressBar pbSound;

        /**
         * Only non-view state in the holder and not set here, so it is 0 until the adapter assigns
         * it. Unlike the view fields it is not final, so it can be updated on each bind.
         */
        int cursorPosition;

        /**
         * Every view is looked up once here, so binding code reuses these references instead of
         * calling findViewById again. A missing id gives null and the cast still passes, so any
         * field may be null if the inflated layout lacks that id. The exceptions are rl_date and
         * rl_message_reversed, which are dereferenced below. Without them this constructor throws
         * a NullPointerException.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            // Each cast checks the view's real class at runtime. If the layout's view type for an
            // id changes (for example rl_main_chat_item stops being a LinearLayout), a
            // ClassCastException is thrown when the holder is built, not when it is bound.
            tvMessage = (TextView) itemView.findViewById(R.id.tv_message_chat_item);
            tvHeader = (TextView) itemView.findViewById(R.id.tv_header);
            tvHeaderF = (TextView) itemView.findViewById(R.id.tv_header_f);
            tvTime = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item);
            tvTimeSound = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_sound);
            tvTimeContact = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_contact);
            tvTimeFile = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_file);
            ivMessageStatus = (ImageView) itemView.findViewById(R.id.iv_mesage_send_status);
            ivMessageStatusSound = (ImageView) itemView.findViewById(R.id.iv_mesage_send_status_sound);
            ivMessageStatusContact = (ImageView) itemView.findViewById(R.id.iv_mesage_send_status_contact);
            ivMessageStatusFile = (ImageView) itemView.findViewById(R.id.iv_mesage_send_status_file);
            llChat = (LinearLayout) itemView.findViewById(R.id.rl_main_chat_item);

            llChatMessage = (LinearLayout) itemView.findViewById(R.id.rl_main_chat_item_message);

            llChatMessageF = (LinearLayout) itemView.findViewById(R.id.rl_main_chat_item_message_f);

            ivUserImage = (ImageView) itemView.findViewById(R.id.iv_user_image);
            ivUserImageF = (ImageView) itemView.findViewById(R.id.iv_user_image_f);
            iv_message_image = (ImageView) itemView.findViewById(R.id.iv_message_image);
            pBar = (ProgressBar) itemView.findViewById(R.id.pb_loading);
            pBarStatus = (ProgressBar) itemView.findViewById(R.id.pBarStatus);
            pBarStatusSound = (ProgressBar) itemView.findViewById(R.id.pBarStatus_sound);
            rLayout = (RelativeLayout) itemView.findViewById(R.id.rl_image_part);
            rLayoutSound = (RelativeLayout) itemView.findViewById(R.id.rl_sound_part);
            tvMessageF = (TextView) itemView.findViewById(R.id.tv_message_chat_item_f);
            tvTime = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item);
            tvTimeF = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_f);
            btnPlay = (ImageView) itemView.findViewById(R.id.btn_play);
            btnPause = (ImageView) itemView.findViewById(R.id.btn_pause);
            btnPlayF = (ImageView) itemView.findViewById(R.id.btn_play_f);
            btnPauseF = (ImageView) itemView.findViewById(R.id.btn_pause_f);
            llChatF = (LinearLayout) itemView.findViewById(R.id.rl_main_chat_item_f);
            iv_message_imageF = (ImageView) itemView.findViewById(R.id.iv_message_image_f);
            pBarF = (ProgressBar) itemView.findViewById(R.id.pb_loading_f);
            rLayoutF = (RelativeLayout) itemView.findViewById(R.id.rl_image_part_f);
            rLayoutSoundF = (RelativeLayout) itemView.findViewById(R.id.rl_sound_part_f);
            tvDisplayName = (TextView) itemView.findViewById(R.id.tv_display_name);

            iv_download = (ImageView) itemView.findViewById(R.id.iv_download);
            iv_download_f = (ImageView) itemView.findViewById(R.id.iv_download_f);

            rlContactPart = (RelativeLayout) itemView.findViewById(R.id.rl_contact_part);
            tvContactName = (TextView) itemView.findViewById(R.id.tv_contact_name);
            rlContactPartF = (RelativeLayout) itemView.findViewById(R.id.rl_contact_part_f);
            tvContactNameF = (TextView) itemView.findViewById(R.id.tv_contact_name_f);

            pbSoundProgress = (ProgressBar) itemView.findViewById(R.id.pb_sound_progress);
            pbSoundProgressF = (ProgressBar) itemView.findViewById(R.id.pb_sound_progress_f);

            tvSoundCurrent = (TextView) itemView.findViewById(R.id.tv_sound_current_time);
            tvSoundCurrentF = (TextView) itemView.findViewById(R.id.tv_sound_current_time_f);
            tvSoundTotal = (TextView) itemView.findViewById(R.id.tv_sound_total_time);
            tvSoundTotalF = (TextView) itemView.findViewById(R.id.tv_sound_total_time_f);

            rlMine = (RelativeLayout) itemView.findViewById(R.id.rl_mine);
            rlFriend = (RelativeLayout) itemView.findViewById(R.id.rl_friend);

            llSenderReceiverLayout = (LinearLayout) itemView.findViewById(R.id.ll_sender_receiver_layout);

            llPlayDownloadLayout = (LinearLayout) itemView.findViewById(R.id.ll_play_download_layout);

            llPlayDownloadLayoutF = (LinearLayout) itemView.findViewById(R.id.ll_play_download_layout_f);

            tvSender = (TextView) itemView.findViewById(R.id.tv_sender);
            tvReceiver = (TextView) itemView.findViewById(R.id.tv_receiver);

            tvVideoDuration = (TextView) itemView.findViewById(R.id.tv_video_duration);

            tvVideoDurationF = (TextView) itemView.findViewById(R.id.tv_video_duration_f);

            rlVideoDuration = (RelativeLayout) itemView.findViewById(R.id.rl_video_duration);
            rlVideoDurationF = (RelativeLayout) itemView.findViewById(R.id.rl_video_duration_f);


            ivSoundUser = (ImageView) itemView.findViewById(R.id.iv_user_image_sound);
            ivSoundUserF = (ImageView) itemView.findViewById(R.id.iv_user_image_sound_f);

            tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);

            tvFileNameF = (TextView) itemView.findViewById(R.id.tv_file_name_f);

            tvSoundPb = (TextView) itemView.findViewById(R.id.tv_sound_pb);


            rlLoadMore = (RelativeLayout) itemView.findViewById(R.id.rlLoadMore);
            btnLoadMore = (Button) itemView.findViewById(R.id.buttonLoadMore);

            ll_file_area = (LinearLayout) itemView.findViewById(R.id.ll_file_area);


            ll_file_area_f = (LinearLayout) itemView.findViewById(R.id.ll_file_area_f);

            itemProgressF = (CircularProgressButton) itemView.findViewById(R.id.item_bar_progress_f);
            itemProgress = (CircularProgressButton) itemView.findViewById(R.id.item_bar_progress);


            itemFileProgress = (CircularProgressButton) itemView.findViewById(R.id.item_bar_progress_file);
            itemFileProgressF = (CircularProgressButton) itemView.findViewById(R.id.item_bar_progress_file_f);

            rlFilePart = (RelativeLayout) itemView.findViewById(R.id.rl_file_part);
            rlFilePartF = (RelativeLayout) itemView.findViewById(R.id.rl_file_part_f);
            tvFileProgress = (TextView) itemView.findViewById(R.id.tv_progress_file);
            tvFileProgressF = (TextView) itemView.findViewById(R.id.tv_progress_file_f);
            ivFileType = (ImageView) itemView.findViewById(R.id.iv_file_type);
            ivFileTypeF = (ImageView) itemView.findViewById(R.id.iv_file_type_f);

            tvProgress = (TextView) itemView.findViewById(R.id.tv_progress);
            tvProgressF = (TextView) itemView.findViewById(R.id.tv_progress_f);

            ivFavourite = (ImageView) itemView.findViewById(R.id.iv_favourite);
            ivFavouriteimg = (ImageView) itemView.findViewById(R.id.iv_favourite_img);
            ivFavouriteSound = (ImageView) itemView.findViewById(R.id.iv_favourite_sound);
            ivFavouriteContact = (ImageView) itemView.findViewById(R.id.iv_favourite_contact);
            ivFavouriteFile = (ImageView) itemView.findViewById(R.id.iv_favourite_file);

            ivFavouriteF = (ImageView) itemView.findViewById(R.id.iv_favourite_f);
            // The id puts _f before _img, the reverse of the field name's order. The id string
            // must match the layout exactly, or this field is null.
            ivFavouriteimgF = (ImageView) itemView.findViewById(R.id.iv_favourite_f_img);
            ivFavouriteContactF = (ImageView) itemView.findViewById(R.id.iv_favourite_contact_f);
            ivFavouriteSoundF = (ImageView) itemView.findViewById(R.id.iv_favourite_sound_f);
            ivFavouriteFileF = (ImageView) itemView.findViewById(R.id.iv_favourite_file_f);

            ivBroadcastImage = (ImageView) itemView.findViewById(R.id.iv_broadcast_image);
            ivBroadcastTextMessage = (ImageView) itemView.findViewById(R.id.iv_broadcast_message);
            ivBroadcastSound = (ImageView) itemView.findViewById(R.id.iv_broadcast_sound);
            ivBroadcastContact = (ImageView) itemView.findViewById(R.id.iv_broadcast_contact);
            ivBroadcastFile = (ImageView) itemView.findViewById(R.id.iv_broadcast_file);


            tvTimeImage = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_image);
            tvTimeImageF = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_image_f);
            ivMessageStatusImage = (ImageView) itemView.findViewById(R.id.iv_mesage_send_status_image);

            tvTimeFileF = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_file_f);
            // The file time layout for the F side is bound from ll_normal_time_file_f. There is no
            // non-F file time layout field.
            llFileTimeF= (LinearLayout) itemView.findViewById(R.id.ll_normal_time_file_f);
            tvTimeContactF = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_contact_f);
            llContactTimeF= (LinearLayout) itemView.findViewById(R.id.ll_normal_time_contact_f);
            tvTimeSoundF = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_sound_f);
            llSoundTimeF= (LinearLayout) itemView.findViewById(R.id.ll_normal_time_sound_f);




            llImageTime = (LinearLayout) itemView.findViewById(R.id.ll_image_time);

            llNormalTime = (LinearLayout) itemView.findViewById(R.id.ll_normal_time);

            llNormalTimeSound = (LinearLayout) itemView.findViewById(R.id.ll_normal_time_sound);

            llImageTimeF = (LinearLayout) itemView.findViewById(R.id.ll_image_time_f);

            llNormalTimeF = (LinearLayout) itemView.findViewById(R.id.ll_normal_time_f);
            rlDate = (RelativeLayout) itemView.findViewById(R.id.rl_date);

            // Every new holder starts with the date row hidden, so a row shows it only if binding
            // code sets it visible. Binding that shows it for one row must hide it again for a row
            // that does not need it, because holders are recycled.
            rlDate.setVisibility(View.GONE);

            tvDate = (TextView) itemView.findViewById(R.id.tv_date);


            // The field name matches its id, tv_message_chat_item_outer. It is a RelativeLayout,
            // not a TextView.
            tv_message_chat_item_outer = (RelativeLayout) itemView.findViewById(R.id.tv_message_chat_item_outer);

            rlMessageReversed = (RelativeLayout) itemView.findViewById(R.id.rl_message_reversed);

            // Same default as the date row: the reversed-message block starts hidden and stays so
            // unless binding code shows it.
            rlMessageReversed.setVisibility(View.GONE);

            tvMessageReversed = (TextView) itemView.findViewById(R.id.tv_message_reversed);

            pbSound = (ProgressBar) itemView.findViewById(R.id.pb_sound);

        }
    }
}
