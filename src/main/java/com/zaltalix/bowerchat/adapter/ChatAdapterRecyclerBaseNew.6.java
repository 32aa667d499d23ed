package com.zaltalix.bowerchat.adapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.zaltalix.bowerchat.fragments.ContactFragment;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.utils.Connectivity;
import com.zaltalix.bowerchat.utils.DownloadFileEnums;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapterRecyclerBaseNew extends RecyclerView.Adapter<ChatAdapterRecyclerBaseNew.ViewHolder> {

    private String TAG = ChatAdapterRecyclerBaseNew.class.getSimpleName();

    /**
     * Built once at class load and ends with a separator, so a message name is appended directly.
     */
    private static final String FILE_PATH_IN = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_in" + File.separator;

    private ActionMode mActionMode;
    private UserDetail friendDetail;
    private FavouritesActivity favouritesActivity;

    private List<Message> selectedMessages = new ArrayList<>();
    /**
     * Compared against DownloadFileEnums values. Being final, it stays fixed for the adapter's
     * lifetime.
     */
    private final String file_pref;

    private void prepareFriendFileMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime, final int msgId, final int tempMsgId, int downloadStatus, Realm realm) {
        String message = tmpMessage.getMessage();
        viewHolder.tvFriendFileSendTime.setText(messageTime);

        if (tmpMessage.isFavourite()) {
            viewHolder.ivFriendFileFavourite.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivFriendFileFavourite.setVisibility(View.GONE);
        }

        // Matches the raw message suffix and is case-sensitive, so "PDF" or any unknown type falls
        // through to the PDF icon.
        if (message.endsWith("pdf")) {
            viewHolder.ivFriendFileType.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_file_pdf));
        } else if (message.endsWith("doc") || message.endsWith("docx")) {
            viewHolder.ivFriendFileType.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_file_document));
        } else if (message.endsWith("ppt") || message.endsWith("pptx")) {
            viewHolder.ivFriendFileType.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_file_powerpoint));
        } else if (message.endsWith("xls") || message.endsWith("xlsx")) {
            viewHolder.ivFriendFileType.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_file_excel));
        } else {
            viewHolder.ivFriendFileType.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_file_pdf));
        }

        // The overlay stays up only while this temp id has a tracked progress below 100.
        if (ControlContainsKey(tempMsgId)) {
            AppLog.Log(TAG, "prepareFriendFileMessage", "temp_msg_id found");
            viewHolder.rlFriendFileProgress.setVisibility(View.VISIBLE);
            int value = getProgressValue(tempMsgId);

            viewHolder.cpbFriendFileProgress.setProgress(value);
            viewHolder.tvFriendFileProgress.setText(String.valueOf(value));
            if (value == 100) {
                viewHolder.rlFriendFileProgress.setVisibility(View.GONE);
            } else {
                viewHolder.rlFriendFileProgress.setVisibility(View.VISIBLE);
            }
        } else {
            AppLog.Log(TAG, "prepareFriendFileMessage", "temp_msg_id not found");
            viewHolder.rlFriendFileProgress.setVisibility(View.GONE);
        }

        try {
            File f = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_in" + File.separator + message);
            // Shows only the part after the first "-": "123-report.pdf" becomes "report.pdf". A
            // name with no "-" throws, and the catch below shows the full file name instead.
            String fileName = f.getName().split("-")[1];
            // Keeps the first 10 characters: "quarterly_report.pdf" (20 chars) shows as
            // "quarterly_...".
            if (fileName.length() > 10) {
                fileName = fileName.substring(0, 10) + "...";
            }
            // File.length() returns 0 when the file does not exist yet, so an undownloaded file
            // still gets a size line.
            fileName = fileName + "\n" + Utils.fileSize(f.length());
            viewHolder.tvFriendFileName.setText(fileName);
        } catch (Exception e) {
            try {
                File f = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_in" + File.separator + message);
                String fileName = f.getName();
                viewHolder.tvFriendFileName.setText(fileName);
            } catch (Exception e2) {
                viewHolder.tvFriendFileName.setVisibility(View.GONE);
            }
        }
        AppLog.Log(TAG, "prepareFriendFileMessage", "Friend File Message: " + message);
        String localPathFile = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_in" + File.separator + message;
        File file = new File(localPathFile);
        // Status 2 with the file on disk counts as downloaded. Both must hold; a deleted file
        // falls to the branches below.
        if (file.exists() && downloadStatus == 2) {
            AppLog.Log(TAG, "prepareFriendFileMessage", "File Exists");

            Intent intent = new Intent("message_progress");
            intent.putExtra("progressCount", 100);
            // getAdapterPosition() can be RecyclerView.NO_POSITION while an adapter update is
            // pending.
            intent.putExtra("holderPosition", viewHolder.getAdapterPosition());
            intent.putExtra("temp_msg_id", tempMsgId);
            intent.putExtra("msg_id", msgId);

            // Sends the final 100 only when tracked progress has not reached it yet, so rebinding
            // the same row does not repeat the broadcast.
            if (ControlContainsKey(tempMsgId)) {
                int value = getProgressValue(tempMsgId);

                if (value != 100) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }

            viewHolder.llFriendFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With an action mode open, a tap toggles selection instead of opening
                    // anything.
                    if (mActionMode == null) {
                        // In the favourites list a tap opens the owning chat at this message
                        // rather than the file.
                        if (favouritesActivity != null) {
                            findFriend(tmpMessage);
                            Intent intent;
                            // friendDetail is read straight after findFriend, so it must hold this
                            // message's friend by then. An image containing "broadcast" routes to
                            // the broadcast chat.
                            if (friendDetail.getImage().contains("broadcast")) {
                                intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                            } else {
                                intent = new Intent(getActivity(), ChatActivity.class);
                            }

                            intent.putExtra("friend_detail", friendDetail);
                            intent.putExtra("localMsgId", tmpMessage.getId());
                            AppLog.Log(TAG, "prepareFriendFileMessage", "FRIEND DETAIL: friend_detail");

                            getActivity().startActivity(intent);
                        } else {
                            // Hides the keyboard before leaving the chat view.
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            File f = new File(FILE_PATH_IN + message);
                            // Opens only files that exist and pass the incoming-folder check.
                            // Anything else shows a general error.
                            if (f.exists() && isInsideIncomingFolder(f)) {
                                try {
                                    try {
                                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                                        String url = Uri.fromFile(f).toString();
                                        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                                        // mimetype is null when the extension is unknown to
                                        // MimeTypeMap.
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
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Messages of type -99 can never be selected.
                        if (tmpMessage.getMessage_type() != -99) {
                            // The view's selected state decides add or remove. The action mode
                            // title is the count of selected messages.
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

            viewHolder.llFriendFile.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    performLongClick(viewHolder.itemView, tmpMessage);
                    return true;
                }
            });
        } else {
            // Status 0: with preference NONE, a tap only shows the enable-download hint. With WIFI
            // on mobile data, the user must tap to start. Otherwise the download starts on bind.
            if (downloadStatus == 0) {
                if (file_pref.equals(DownloadFileEnums.NONE)) {
                    viewHolder.rlFriendFileProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendFileProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendFileProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showEnableDownloadSettingToast(getActivity());
                        }
                    });
                } else if (file_pref.equals(DownloadFileEnums.WIFI) && Connectivity.isConnectedMobile(getActivity())) {
                    viewHolder.rlFriendFileProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendFileProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendFileProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownloadFileService(viewHolder, tmpMessage, msgId, tempMsgId, realm);
                        }
                    });
                } else {
                    startDownloadFileService(viewHolder, tmpMessage, msgId, tempMsgId, realm);
                }

            } else if (downloadStatus == 99) {
                viewHolder.rlFriendFileProgress.setVisibility(View.VISIBLE);
                viewHolder.cpbFriendFileProgress.setVisibility(View.VISIBLE);
                viewHolder.cpbFriendFileProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownloadFileService(viewHolder, tmpMessage, msgId, tempMsgId, realm);
                    }
                });
            } else if (downloadStatus == 1) {
                // Status 1 offers tap-to-start only while the bar still reads 0.
                if (viewHolder.cpbFriendFileProgress.getProgress() == 0) {
                    viewHolder.rlFriendFileProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendFileProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownloadFileService(viewHolder, tmpMessage, msgId, tempMsgId, realm);
                        }
                    });
                }
            } else {
                // Any other status falls back on whether the file is on disk.
                if (!file.exists()) {
                    viewHolder.rlFriendFileProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendFileProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendFileProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownloadFileService(viewHolder, tmpMessage, msgId, tempMsgId, realm);
                        }
                    });
                } else {
                    viewHolder.rlFriendFileProgress.setVisibility(View.GONE);
                    Intent intent = new Intent("message_progress");
                    intent.putExtra("progressCount", 100);
                    intent.putExtra("holderPosition", viewHolder.getAdapterPosition());
                    intent.putExtra("temp_msg_id", tempMsgId);
                    intent.putExtra("msg_id", msgId);

                    if (ControlContainsKey(tempMsgId)) {
                        int value = getProgressValue(tempMsgId);

                        if (value != 100) {
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves both paths canonically, so "..", "." and symbolic links in the message name cannot
     * place a file outside the incoming folder and still pass. The trailing separator keeps a
     * sibling such as "bower_files_in2" from matching the prefix. Any IOException counts as
     * outside.
     */
    private static boolean isInsideIncomingFolder(File f) {
        try {
            String base = new File(FILE_PATH_IN).getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void prepareFriendContactMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime) {
        String[] temp = tmpMessage.getMessage().split(",");
        final String name = tmpMessage.getMessage().split(",")[0];
        final String phone = tmpMessage.getMessage().split(",")[1];

        // A missing email becomes "", but a missing image stays null.
        String email = "";
        if (temp.length > 2) {
            email = temp[2];
        }
        String image = null;
        if (temp.length > 3) {
            image = temp[3];
        }

        final String fimage = image;
        final String femail = email;

        viewHolder.tvFriendContactSendTime.setText(messageTime);

        if (tmpMessage.isFavourite()) {
            viewHolder.ivFriendContactFavourite.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivFriendContactFavourite.setVisibility(View.GONE);
        }

        // Name and phone are parsed as HTML, so "<br>" puts the phone on a second line and any
        // markup in them is rendered.
        viewHolder.tvFriendContactName.setText(Html.fromHtml(name + "<br>" + phone));

        viewHolder.llFriendContactPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionMode == null) {
                    if (favouritesActivity != null) {
                        findFriend(tmpMessage);
                        Intent intent;
                        if (friendDetail.getImage().contains("broadcast")) {
                            intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                        } else {
                            intent = new Intent(getActivity(), ChatActivity.class);
                        }

                        intent.putExtra("friend_detail", friendDetail);
                        intent.putExtra("localMsgId", tmpMessage.getId());
                        AppLog.Log(TAG, "prepareFriendContactMessage", "FRIEND DETAIL: friend_detail");

                        getActivity().startActivity(intent);
                    } else {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        Fragment f = new ContactFragment();
                        Bundle b = new Bundle();
                        b.putString("name", name);
                        b.putString("phone", phone);
                        b.putString("email", femail);
                        b.putString("image", fimage);
                        f.setArguments(b);

                        // Adds the swap to the back stack, so Back returns to the chat list.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.lv_chat_frame, f)
                                .addToBackStack(getActivity().getResources().getString(R.string.accept_agreement)).commit();
                    }
                } else {
                    if (tmpMessage.getMessage_type() != -99) {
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

        viewHolder.llFriendContactPart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                performLongClick(viewHolder.itemView, tmpMessage);
                return true;
            }
        });
    }
}
