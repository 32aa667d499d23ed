package com.zaltalix.bowerchat.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;
import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.ChatBroadcastActivity;
import com.zaltalix.bowerchat.FavouritesActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.fragments.ContactFragment;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.services.UploadFileService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds chat message rows. A non-null mActionMode means multi-select is active. A non-null
 * favouritesActivity means a tap opens the message's chat instead of its content.
 */
public class ChatAdapterRecyclerBaseNew extends RecyclerView.Adapter<ChatAdapterRecyclerBaseNew.ViewHolder> {

    private UserDetail friendDetail;
    private FavouritesActivity favouritesActivity;
    private ActionMode mActionMode;
    private String TAG = ChatAdapterRecyclerBaseNew.class.getSimpleName();
    /**
     * Holds the messages picked in action mode; its size is used as the action mode title.
     */
    private List<Message> selectedMessages = new ArrayList<>();

    /**
     * Binds an outgoing file row. The message text is the local file path. messageStatus decides
     * whether the row starts an upload, offers a retry, or opens the file on tap.
     */
    private void prepareMineFileMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime,
            int messageStatus, int msgId, int tempMsgId, final UserDetail friendDetail) {
        try {
            File f = new File(tmpMessage.getMessage());
            // The shown name is the segment after the first hyphen, cut to 10 characters plus
            // "...", with the file size on a second line. For example, "17-annual_report.pdf"
            // shows "annual_rep...". A name without a hyphen makes index 1 throw, and the catch
            // below shows the full file name instead.
            String fileName = f.getName().split("-")[1];
            if (fileName.length() > 10) {
                fileName = fileName.substring(0, 10) + "...";
            }
            fileName = fileName + "\n" + Utils.fileSize(f.length());
            viewHolder.tvMineFileName.setText(fileName);
        } catch (Exception e) {
            // Fallback used when the hyphen split fails: the full file name is shown.
            try {
                File f = new File(tmpMessage.getMessage());
                String fileName = f.getName();
                viewHolder.tvMineFileName.setText(fileName);
            } catch (Exception ex) {
                // If even the plain name cannot be read, the name view is hidden.
                viewHolder.tvMineFileName.setVisibility(View.GONE);
            }
        }


        // The icon is chosen by the ending of the path text, case-sensitively, so "report.PDF" or
        // any unknown ending gets the PDF icon.
        if (tmpMessage.getMessage().endsWith("pdf")) {
            viewHolder.ivMineFileType.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_file_pdf));
        } else if (tmpMessage.getMessage().endsWith("doc") || tmpMessage.getMessage().endsWith("docx")) {
            viewHolder.ivMineFileType.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_file_document));
        } else if (tmpMessage.getMessage().endsWith("ppt") || tmpMessage.getMessage().endsWith("pptx")) {
            viewHolder.ivMineFileType.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_file_powerpoint));
        } else if (tmpMessage.getMessage().endsWith("xls") || tmpMessage.getMessage().endsWith("xlsx")) {
            viewHolder.ivMineFileType.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_file_excel));
        } else {
            viewHolder.ivMineFileType.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_file_pdf));
        }


        viewHolder.tvMineFileSendTime.setText(messageTime);

        if (tmpMessage.isFavourite())
            viewHolder.ivMineFileFavourite.setVisibility(View.VISIBLE);
        else
            viewHolder.ivMineFileFavourite.setVisibility(View.GONE);

        if (tmpMessage.isBroadcastMessage())
            viewHolder.ivMineFileBroadcast.setVisibility(View.VISIBLE);
        else
            viewHolder.ivMineFileBroadcast.setVisibility(View.GONE);

        // The overlay shows the progress stored under tempMsgId, and a value of 100 hides it. With
        // no entry the overlay stays hidden.
        if (ControlContainsKey(tempMsgId)) {
            AppLog.Log(TAG, "prepareMineFileMessage", "temp_msg_id found");
            int value = getProgressValue(tempMsgId);
            viewHolder.cbpMineFileProgress.setProgress(value);
            viewHolder.tvMineFileProgress.setText(String.valueOf(value));
            if (value == 100)
                viewHolder.rlMineFileProgress.setVisibility(View.GONE);
            else
                viewHolder.rlMineFileProgress.setVisibility(View.VISIBLE);
        } else {
            AppLog.Log(TAG, "prepareMineFileMessage", "temp_msg_id not found");
            viewHolder.rlMineFileProgress.setVisibility(View.GONE);
        }
        AppLog.Log(TAG, "prepareMineFileMessage", "File message_status for holderPosition(" + viewHolder.getAdapterPosition() + ") :: msg_id" + msgId + ";status:" + messageStatus);
        // Status 0 means the file has not been handed to the uploader yet. The model goes to
        // RealmAdapter.updateMessageId with status 5 before the service starts. A row bound with
        // status 5 takes none of these branches, so it starts no upload and gets no click handler.
        if (messageStatus == 0) {
            MessageModel model = new MessageModel();
            model.setMessage(tmpMessage.getMessage());
            model.setMessageId(tmpMessage.getMessage_id());
            model.setId(tmpMessage.getId());
            model.setUserID(tmpMessage.getUser_id());
            model.setTempMsgID(tmpMessage.getTemp_message_id());
            model.setMessageType(8);
            model.setFriendId(tmpMessage.getFriend_id());
            model.setWho(tmpMessage.getWho_id());
            model.setMessageStatus(5);
            model.setForwarding(tmpMessage.isForwarding());
            RealmAdapter.updateMessageId(model, RealmControl());
            model.setMessageStatus(5);
            Intent UploadFileServiceIntent = new Intent(getActivity(), UploadFileService.class);
            AppLog.Log(TAG, "prepareMineFileMessage", "UploadFileService starting for holderPosition(" + viewHolder.getAdapterPosition() + ") :: " + model.getMessageStatus());
            UploadFileServiceIntent.putExtra("friend_detail", friendDetail);
            UploadFileServiceIntent.putExtra("data", model);
            // The position lets progress updates reach this row. getAdapterPosition() returns
            // RecyclerView.NO_POSITION (-1) while a layout is pending.
            UploadFileServiceIntent.putExtra("holderPosition", viewHolder.getAdapterPosition());
            getActivity().startService(UploadFileServiceIntent);
        } else if (messageStatus == 99) {
            // Failed upload: tapping the progress area retries it
            viewHolder.rlMineFileProgress.setVisibility(View.VISIBLE);
            // A retry sends the same fields as the status 0 path, again marking status 5 before
            // the service starts.
            viewHolder.rlMineFileProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageModel model = new MessageModel();
                    model.setMessage(tmpMessage.getMessage());
                    model.setMessageId(tmpMessage.getMessage_id());
                    model.setId(tmpMessage.getId());
                    model.setUserID(tmpMessage.getUser_id());
                    model.setTempMsgID(tmpMessage.getTemp_message_id());
                    model.setMessageType(8);
                    model.setFriendId(tmpMessage.getFriend_id());
                    model.setWho(tmpMessage.getWho_id());
                    model.setMessageStatus(5);
                    model.setForwarding(tmpMessage.isForwarding());
                    RealmAdapter.updateMessageId(model, RealmControl());
                    model.setMessageStatus(5);
                    Intent UploadFileServiceIntent = new Intent(getActivity(), UploadFileService.class);
                    AppLog.Log(TAG, "prepareMineFileMessage", "UploadFileService starting for holderPosition(" + viewHolder.getAdapterPosition() + ") :: " + model.getMessageStatus());
                    UploadFileServiceIntent.putExtra("friend_detail", friendDetail);
                    UploadFileServiceIntent.putExtra("data", model);
                    UploadFileServiceIntent.putExtra("holderPosition", viewHolder.getAdapterPosition());
                    getActivity().startService(UploadFileServiceIntent);
                }
            });
        } else if (messageStatus != 5) {
            viewHolder.rlMineFileProgress.setVisibility(View.GONE);
            Intent intent = new Intent("message_progress");
            intent.putExtra("progressCount", 100);
            intent.putExtra("holderPosition", viewHolder.getAdapterPosition());
            intent.putExtra("temp_msg_id", tempMsgId);
            intent.putExtra("msg_id", msgId);
            if (ControlContainsKey(tempMsgId) && getProgressValue(tempMsgId) != 100)
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            viewHolder.rlMineFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside action mode a tap navigates. In favourites it opens the chat, or the
                    // broadcast screen when the friend's image text contains "broadcast", passing
                    // this message's local id. Elsewhere it opens the file itself.
                    if (mActionMode == null) {
                        if (favouritesActivity != null) {
                            findFriend(tmpMessage);
                            Intent intent;
                            if (friendDetail.getImage().contains("broadcast"))
                                intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                            else
                                intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("friend_detail", friendDetail);
                            intent.putExtra("localMsgId", tmpMessage.getId());
                            AppLog.Log(TAG, "prepareMineFileMessage", "FRIEND DETAIL: friend_detail");
                            getActivity().startActivity(intent);
                        } else {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            File f = new File(tmpMessage.getMessage());
                            if (f.exists()) {
                                if (f.exists()) {
                                    try {
                                        try {
                                            Intent myIntent = new Intent(Intent.ACTION_VIEW);
                                            // The MIME type comes from the file extension. Any
                                            // failure to launch, including no app for the type,
                                            // shows the same error.
                                            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString());
                                            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                            myIntent.setDataAndType(Uri.fromFile(f), mimetype);
                                            getActivity().startActivity(myIntent);
                                        } catch (Exception e) {
                                            e.getMessage();
                                            showNoActivityError();
                                        }
                                    } catch (ActivityNotFoundException e) {
                                        showNoActivityError();
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(),
                                        getActivity().getResources().getString(R.string.error_general),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // In action mode a tap toggles selection, and messages of type -99 cannot
                        // be selected. The list, the message flag and the view's selected state
                        // change together, and the title shows the count, e.g. "3".
                        if (tmpMessage.getMessage_type() != -99) {
                            if (!v.isSelected()) {
                                selectedMessages.add(tmpMessage);
                                mActionMode.setTitle("" + selectedMessages.size());
                                if (!tmpMessage.isSelected()) {
                                    tmpMessage.setSelected(true);
                                    v.setSelected(true);
                                }
                            } else {
                                selectedMessages.remove(tmpMessage);
                                mActionMode.setTitle("" + selectedMessages.size());
                                if (tmpMessage.isSelected()) {
                                    tmpMessage.setSelected(false);
                                    v.setSelected(false);
                                }
                            }

                            organizeMenu();
                        } else {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.error_choose), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        // Returning true consumes the long press so no click follows it.
        viewHolder.rlMineFile.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                performLongClick(viewHolder.itemView, tmpMessage);
                return true;
            }
        });


        // Check the message status of MINE
        if (messageStatus == 1) {
            viewHolder.ivMineFileSendStatus.setImageResource(R.drawable.ic_check_grey600_18dp);
        } else if (messageStatus == 2) {
            viewHolder.ivMineFileSendStatus.setImageResource(R.drawable.ic_check_all_grey600_18dp);
        } else if (messageStatus == 3) {
            viewHolder.ivMineFileSendStatus.setImageResource(R.drawable.check_all);
        } else if (messageStatus == 99) {
            viewHolder.ivMineFileSendStatus.setImageResource(R.drawable.error);
        } else {
            viewHolder.ivMineFileSendStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Binds an outgoing contact row, whose tap shows the contact or, in favourites, opens its
     * chat.
     */
    private void prepareMineContactMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime,
            int messageStatus) {
        // Contact message text: name,phone[,email[,image]]
        final String[] temp = tmpMessage.getMessage().split(",");
        // The text needs at least one comma; with none, index 1 throws
        // ArrayIndexOutOfBoundsException. Fields are split on every comma, so a comma inside a
        // name shifts phone, email and image. A missing email becomes "" and a missing image stays
        // null.
        final String name = tmpMessage.getMessage().split(",")[0];
        final String phone = tmpMessage.getMessage().split(",")[1];
        String emailstr = "";
        if (temp.length > 2) {
            emailstr = temp[2];
        }
        final String email = emailstr;
        String image = null;
        if (temp.length > 3) {
            image = temp[3];
        }
        final String fimage = image;


        viewHolder.tvMineContactSendTime.setText(messageTime);

        if (tmpMessage.isFavourite()) {
            viewHolder.ivMineFavouriteContact.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMineFavouriteContact.setVisibility(View.GONE);
        }

        if (tmpMessage.isBroadcastMessage()) {
            viewHolder.ivMineBroadcastContact.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMineBroadcastContact.setVisibility(View.GONE);
        }

        // Name and phone pass through Html.fromHtml, so markup characters in them are interpreted
        // rather than shown literally.
        viewHolder.tvMineContactName.setText(Html.fromHtml(name + "<br>" + phone));

        viewHolder.llMineContactPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionMode == null) {
                    if (favouritesActivity != null) {
                        findFriend(tmpMessage);
                        Intent intent;
                        // The broadcast screen is chosen when the friend's image text contains
                        // "broadcast". The message's local id goes along with the friend.
                        if (friendDetail.getImage().contains("broadcast"))
                            intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                        else
                            intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("friend_detail", friendDetail);
                        intent.putExtra("localMsgId", tmpMessage.getId());
                        AppLog.Log(TAG, "prepareMineContactMessage", "FRIEND DETAIL: friend_detail");
                        getActivity().startActivity(intent);
                    } else {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        Fragment f = new ContactFragment();
                        Bundle b = new Bundle();
                        b.putString("name", name);
                        b.putString("phone", phone);
                        b.putString("email", email);
                        b.putString("image", fimage);
                        f.setArguments(b);
                        // The contact view replaces lv_chat_frame and is added to the back stack,
                        // so Back returns to the chat.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.lv_chat_frame,
                                f).addToBackStack(getActivity().getResources().getString(R.string.accept_agreement)).
                                commit();
                        tmpMessage.getMessage_type();
                        tmpMessage.getMessage();
                    }

                } else {
                    if (tmpMessage.getMessage_type() != -99) {
                        // Selection here reads and sets the whole row view, not the tapped contact
                        // part.
                        if (!viewHolder.itemView.isSelected()) {
                            selectedMessages.add(tmpMessage);
                            mActionMode.setTitle("" + selectedMessages.size());
                            if (!tmpMessage.isSelected()) {
                                tmpMessage.setSelected(true);
                                viewHolder.itemView.setSelected(true);
                            }
                        } else {
                            selectedMessages.remove(tmpMessage);
                            mActionMode.setTitle("" + selectedMessages.size());
                            if (tmpMessage.isSelected()) {
                                tmpMessage.setSelected(false);
                                viewHolder.itemView.setSelected(false);
                            }
                        }
                        organizeMenu();
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.error_choose), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Returning true consumes the long press so no click follows it.
        viewHolder.llMineContactPart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                performLongClick(viewHolder.itemView, tmpMessage);
                return true;
            }
        });

        // Check the message status of MINE
        if (messageStatus == 1) {
            viewHolder.ivMineContactSendStatus.setImageResource(R.drawable.ic_check_grey600_18dp);
        } else if (messageStatus == 2) {
            viewHolder.ivMineContactSendStatus.setImageResource(R.drawable.ic_check_all_grey600_18dp);
        } else if (messageStatus == 3) {
            viewHolder.ivMineContactSendStatus.setImageResource(R.drawable.check_all);
        } else if (messageStatus == 99) {
            viewHolder.ivMineContactSendStatus.setImageResource(R.drawable.error);
        } else {
            viewHolder.ivMineContactSendStatus.setVisibility(View.GONE);
        }
    }
}
