package com.zaltalix.bowerchat.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;
import com.zaltalix.bowerchat.FavouritesActivity;
import com.zaltalix.bowerchat.FullScreenVideoPlayerActivity;
import com.zaltalix.bowerchat.FullScreenView;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.fragments.ContactFragment;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.services.DownloadSoundService;
import com.zaltalix.bowerchat.services.UploadFileService;
import com.zaltalix.bowerchat.services.UploadImageService;
import com.zaltalix.bowerchat.services.UploadSoundService;
import com.zaltalix.bowerchat.services.UploadVideoService;
import com.zaltalix.bowerchat.utils.Connectivity;
import com.zaltalix.bowerchat.utils.DownloadFileEnums;
import com.androidquery.AQuery;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/*
 * Adapter that binds chat messages to their view holders and wires up the
 * media, file and download actions for each message type.
 */
public class ChatAdapterRecyclerBase extends RecyclerView.Adapter<ChatAdapterRecyclerBase.ViewHolder> {
    
    private static final String TAG = ChatAdapterRecyclerBase.class.getSimpleName();
    
    private static final String STICKERPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "BowerChat" + File.separator + "bower_sticker" + File.separator;
    private static final String VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_video_in";
    private static final String FILE_PATH_IN = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_in" + File.separator;

    private MediaPlayer myPlayer;
    private ViewHolder pholder;
    private final HashMap<Integer, Integer> holderPositionsTempMsgIDHash = new HashMap<>();
    private final HashMap<Integer, Integer> holderPositionsMsgIDHash = new HashMap<>();
	private final List<Message> messages;
	private Activity mainActivity;
    private FavouritesActivity favouriteActivity;
    private final Picasso picasso;
    private final Picasso picassoBuilder;
    private final UserDetail myDetail;
    private UserDetail friendDetail;
    private final AQuery aQuery;
    private final String photo_pref;
    private final String video_pref;
    private final String sound_pref;
    private final String file_pref;

    private static String resolveInDirectory(String directory, String name) {
        String prefix = directory.endsWith(File.separator) ? directory : directory + File.separator;
        if (name == null) {
            return prefix + name;
        }
        try {
            String dirPath = new File(directory).getCanonicalPath();
            String filePath = new File(prefix + name).getCanonicalPath();
            if (filePath.startsWith(dirPath + File.separator)) {
                return prefix + name;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return prefix + new File(name).getName();
    }

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		pholder = holder;
        final Context context = mainActivity;
        int holderPosition = holder.getAdapterPosition();
		final int msg_id = messages.get(holderPosition).getId();
		int message_id = messages.get(holderPosition).getMessage_id();
		int temp_msg_id = 0;

		try {
			temp_msg_id = messages.get(holderPosition).getTemp_message_id();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        AppLog.Log(TAG, "onBindViewHolder", "onBindViewHolder() >>>> holderPosition: "+holderPosition);

        final int senderID = messages.get(holderPosition).getUser_id();

		if (favouriteActivity != null) {
			findFriend(messages.get(holderPosition));
		}

		final UserDetail fFriendDetail = friendDetail;

		int message_status = RealmAdapter.getMessageStatus(msg_id,RealmControl());
        // for my own group messages use the combined status of the group members
		if (fFriendDetail.isGroup() && !isFriendsMessage(senderID)) {
		    message_status = RealmAdapter.getMessageStatusesForGroup(temp_msg_id, fFriendDetail.getUserId(), myDetail.getUserId(), true, RealmControl());
		}
		int download_status = RealmAdapter.getDownloadStatus(msg_id, RealmControl());
		AppLog.Log(TAG, "onBindViewHolder", " temp_msg_id: "+temp_msg_id+" msg_id: " +msg_id+ " message_status: " +message_status+" download_status: "+download_status);

		RealmAdapter.getMessageReadStatus(msg_id,RealmControl());
        holder.itemView.setSelected(messages.get(holderPosition).isSelected());
        final int f_temp_msg_id = temp_msg_id;
        
		holderPositionsTempMsgIDHash.put(temp_msg_id, (int) holder.getAdapterPosition());
		holderPositionsMsgIDHash.put(message_id, (int) holder.getAdapterPosition());

        int messageType;
		if (fFriendDetail.isGroup()) {
			 messageType =  RealmAdapter.getMessageModel(msg_id, temp_msg_id, fFriendDetail.getUserId(), fFriendDetail.isGroup()?2:1, RealmControl()).getMessageType();
		} else {
			 messageType =  RealmAdapter.getMessageModel(msg_id,temp_msg_id,senderID==myDetail.getUserId()?fFriendDetail.getUserId():myDetail.getUserId(),fFriendDetail.isGroup()?2:1, RealmControl()).getMessageType();
		}
        
        final String message = messages.get(holderPosition).getMessage();
        
		PrepareVisibility(holder,senderID, messageType, message_status);

		PrepareProfileImages(holder,senderID,messageType);

		PrepareForGroup(holder,senderID,messageType);

		int read_status_R = PrepareReadStatus(holder,senderID,messageType);

		PrepareItemClick(holder,senderID,messageType);

		PrepareMessageTypeVisibility(holder,senderID,messageType,message_status);

        Intent intent2;
        String localPath;
		switch (messageType) {
			case -99:
				holder.rlMine.setVisibility(View.GONE);
				holder.rlFriend.setVisibility(View.GONE);
                
				if (isFriendsMessage(senderID)) {
					holder.rlMessageReversed.setVisibility(View.VISIBLE);
					if (!fFriendDetail.isGroup()) {
						holder.tvMessageReversed.setText(fFriendDetail.getName() + " " + mainActivity.getResources().getString(R.string.user_reversed_message3));
					} else {
						holder.tvMessageReversed.setText(messages.get(holderPosition).getDisplay_name()+ " " +mainActivity.getResources().getString(R.string.user_reversed_message3));
					}
                    
				} else {
					holder.rlMessageReversed.setVisibility(View.VISIBLE);
					holder.tvMessageReversed.setText(mainActivity.getResources().getString(R.string.user_reversed_message));
				}

			break;
			case -1:
				if (isFriendsMessage(senderID)) {
					holder.tvMessageF.setText(Html.fromHtml(message + prepareBlanks(10, holder.ivFavouriteimgF.getVisibility() == View.VISIBLE, false)));
					holder.tvMessageF.setVisibility(View.VISIBLE);
					holder.tvMessageF.setLinkTextColor(Color.BLACK);
                } else {
					holder.tvMessage.setText(Html.fromHtml(message + prepareBlanks(12, holder.ivFavouriteimg.getVisibility() == View.VISIBLE, holder.ivBroadcastTextMessage.getVisibility() == View.VISIBLE)));
					holder.tvMessage.setVisibility(View.VISIBLE);
					holder.tvMessage.setLinkTextColor(Color.WHITE);
				}
			break;
			case 1:
				if (isFriendsMessage(senderID)) {
					holder.tvMessageF.setText(Html.fromHtml(message + prepareBlanks(10, holder.ivFavouriteimgF.getVisibility() == View.VISIBLE, false)));
					holder.tvMessageF.setVisibility(View.VISIBLE);
					holder.tvMessageF.setLinkTextColor(Color.BLACK);
                } else {
					holder.tvMessage.setText(Html.fromHtml(message + prepareBlanks(12, holder.ivFavouriteimg.getVisibility() == View.VISIBLE, holder.ivBroadcastTextMessage.getVisibility() == View.VISIBLE)));
					holder.tvMessage.setVisibility(View.VISIBLE);
					holder.tvMessage.setLinkTextColor(Color.WHITE);
				}
			break;
			case 2:
                ImageView photo ;
                if (isFriendsMessage(senderID)) {
                    photo = holder.iv_message_imageF;
                } else {
                    photo = holder.iv_message_image;
                }
				holder.tvHeader.setVisibility(View.GONE);
				holder.tvHeaderF.setVisibility(View.GONE);
				photo.setImageResource(R.drawable.place_holder_image);
				if (isFriendsMessage(senderID)) {
					if (ControlContainsKey(temp_msg_id)) {
						AppLog.Log(TAG, "onBindViewHolder", "case(MESSAGE_TYPE_IMAGE) >>>> temp_msg_id found");
					 holder.itemProgressF.setVisibility(View.VISIBLE);
					int value = getProgressValue(temp_msg_id);
					holder.itemProgressF.setProgress(value);
					holder.tvProgressF.setText(String.valueOf(value));
					if (value == 100) {
						holder.tvProgressF.setVisibility(View.GONE);
					} else {
						holder.tvProgressF.setVisibility(View.VISIBLE);
					}
					} else {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id not found");
						holder.tvProgressF.setVisibility(View.GONE);
						holder.itemProgressF.setVisibility(View.GONE);
					}
				} else {
					if (ControlContainsKey(temp_msg_id)) {
						AppLog.Log(TAG, "onBindViewHolder", "case(MESSAGE_TYPE_IMAGE) >>>> temp_msg_id found");
						holder.itemProgress.setVisibility(View.VISIBLE);
						int value = getProgressValue(temp_msg_id);
						AppLog.Log(TAG, "onBindViewHolder", "case(MESSAGE_TYPE_IMAGE) >>>> 1. video upload value :: "+value);
						holder.itemProgress.setProgress(value);
						holder.tvProgress.setText(String.valueOf(value));
						if (value == 100) {
							holder.tvProgress.setVisibility(View.GONE);
						} else {
							holder.tvProgress.setVisibility(View.VISIBLE);
						}
					} else {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id not found");
						holder.tvProgress.setVisibility(View.GONE);
						holder.itemProgress.setVisibility(View.GONE);
					}
				}

                if(isFriendsMessage(senderID)) {
                    // The message holds the image path, optionally followed by "?--" and a caption
                    String[] headerWithImagePath = message.split("\\?--");
                    if (headerWithImagePath.length == 1) {
                        holder.tvHeaderF.setVisibility(View.GONE);
                    } else if (headerWithImagePath[1] != null) {
                        holder.tvHeaderF.setVisibility(View.VISIBLE);
                        holder.tvHeaderF.setText(headerWithImagePath[1]);
                    }
                    final String localImagePath = resolveInDirectory(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_in", headerWithImagePath[0]);
                    final File file = new File(localImagePath);
                    if (file.exists() && download_status == 2) {
                        holder.pBarF.setVisibility(View.GONE);
                        holder.itemProgressF.setVisibility(View.GONE);
                        holder.tvProgressF.setVisibility(View.GONE);
                        intent2 = new Intent("message_progress");
                        intent2.putExtra("progressCount", 100);
                        intent2.putExtra("holderPosition", holderPosition);
                        intent2.putExtra("temp_msg_id", temp_msg_id);
                        intent2.putExtra("msg_id", msg_id);

                        if (ControlContainsKey(temp_msg_id)) {
                            int value = getProgressValue(temp_msg_id);
                            if (value != 100) {
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
                            }
                        }

                        picasso	.load(file)
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .placeholder(R.drawable.place_holder_image)
                                .error(R.drawable.place_holder_image)
                                .centerCrop()
                                .tag(context)
                                .resize(Utils.dpToPx(200), Utils.dpToPx(200))
                                .into(holder.iv_message_imageF);

                        photo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, FullScreenView.class);
                                intent.putExtra("which", "inchatgallery");
                                intent.putExtra("friend_detail", fFriendDetail);
                                intent.putExtra("path", localImagePath);
                                if (!fFriendDetail.isGroup()) {
                                    intent.putExtra("friend_id", fFriendDetail.getUserId());
                                } else {
                                    intent.putExtra("friend_id", fFriendDetail.getUserId());
                                }
                                context.startActivity(intent);
                            }
                        });

                    } else {
                        holder.tv_message_chat_item_outer.setVisibility(View.GONE);
                        holder.itemProgressF.setVisibility(View.VISIBLE);
                        if (isFriendsMessage(senderID)) { AppLog.Log(TAG,"onBindViewHolder", "**** Status Report For Friend Image*****;msg_id="+msg_id+";message_status:"+message_status+";downloadStatus:"+download_status+";;readStatus:"+read_status_R); }
                        else { AppLog.Log(TAG,"onBindViewHolder", "**** Status Report For Me Image *****;msg_id="+msg_id+";message_status:"+message_status+";downloadStatus:"+download_status+";;readStatus:"+read_status_R); }
                        AppLog.Log(TAG,"onBindViewHolder", "**** Required to downlod image*******");

                        if (download_status == 0) {
                            if (photo_pref.equals(DownloadFileEnums.NONE)) {
                                holder.itemProgressF.setVisibility(View.VISIBLE);
                                holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showEnableDownloadSettingToast(mainActivity);
                                    }
                                });
                            } else if (photo_pref.equals(DownloadFileEnums.WIFI) && Connectivity.isConnectedMobile(mainActivity)) {
                                holder.itemProgressF.setVisibility(View.VISIBLE);
                                holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startDownloadImageService(context, holderPosition, holderPosition, message, holder, RealmControl());
                                    }
                                });
                            } else {
                                startDownloadImageService(context, holderPosition, holderPosition,message, holder, RealmControl());
                            }
                        } else if (download_status == 99) {

                            holder.pBarF.setVisibility(View.GONE);
                            holder.itemProgressF.setVisibility(View.VISIBLE);
                            holder.iv_download_f.setVisibility(View.GONE);
                            holder.iv_download_f.setImageResource(R.drawable.error);
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startDownloadImageService(context,holderPosition,holderPosition,message, holder, RealmControl());
                                }
                            });
                            holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startDownloadImageServiceOnClick(holder, holderPosition, RealmControl(), message, context);
                                }
                            });
                        }
                        else if (download_status == 1) {
                            if (holder.itemProgressF.getProgress() == 0) {
                                holder.itemProgressF.setVisibility(View.VISIBLE);
                                holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startDownloadImageServiceOnClick(holder, holderPosition, RealmControl(), message, context);
                                    }
                                });
                            }
                        } else {
                            holder.pBarF.setVisibility(View.GONE);
                            holder.itemProgressF.setVisibility(View.GONE);
                            intent2 = new Intent("message_progress");
                            intent2.putExtra("progressCount", 100);
                            intent2.putExtra("holderPosition", holderPosition);
                            intent2.putExtra("temp_msg_id", temp_msg_id);
                            intent2.putExtra("msg_id", msg_id);

                            if (ControlContainsKey(temp_msg_id)) {
                                int value = getProgressValue(temp_msg_id);
                                if (value != 100) {
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
                                }
                            }
                        }
                    }

                } else {
                    // The message holds the image path, optionally followed by "?--" and a caption
                    final String[] headerWithImagePath = message.split("\\?--");

                    if (headerWithImagePath.length == 1) {
                        holder.tvHeader.setVisibility(View.GONE);
                    } else if (headerWithImagePath[1] != null) {
                        holder.tvHeader.setVisibility(View.VISIBLE);
                        holder.tvHeader.setText(headerWithImagePath[1]);
                    }

                    picasso	.load(new File(headerWithImagePath[0]))
                            .placeholder(R.drawable.place_holder_image)
                            .error(R.drawable.place_holder_image)
                            .centerCrop()
                            .tag(context)
                            .resize(Utils.dpToPx(200), Utils.dpToPx(200))
                            .into(holder.iv_message_image);



                    photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, FullScreenView.class);
                            intent.putExtra("friend_detail", fFriendDetail);
                            intent.putExtra("which", "inchatgallery");
                            intent.putExtra("path", headerWithImagePath[0]);
                            intent.putExtra("friend_id", fFriendDetail.getUserId());
                            context.startActivity(intent);
                        }
                    });

                    // Image Sending Process

                    message_status = RealmAdapter.getMessageStatus(msg_id, RealmControl());
                    MessageModel model  = new MessageModel();
                    model.setMessage(message);
                    model.setForwarding(messages.get(holderPosition).isForwarding());
                    model.setMessageId(messages.get(holderPosition).getMessage_id());
                    model.setId(messages.get(holderPosition).getId());
                    model.setUserID(messages.get(holderPosition).getUser_id());
                    model.setMessageType(2);
                    model.setTempMsgID(messages.get(holderPosition).getTemp_message_id());
                    model.setFriendId(messages.get(holderPosition).getFriend_id());
                    if (fFriendDetail.isGroup()) {
                        model.setWho(2);
                    } else {
                        model.setWho(1);
                    }
                    final MessageModel fmodel = model;



                    model.setMessageStatus(5);


                    AppLog.Log(TAG,"onBindViewHolder","Image message_status for holderPosition("+holderPosition+") :: msg_id"+msg_id+";status:"+message_status);


                    if (message_status == 0) {

                        int row = RealmAdapter.updateMessageId(model, RealmControl());
                        if (row > 0) {
                        }
                        model.setMessageStatus(5);
                        Intent inte = new Intent(mainActivity, UploadImageService.class);
                        AppLog.Log(TAG, "onBindViewHolder", "Image UploadImageService starting for holderPosition("+holderPosition+") :: "+model.getMessageStatus());

                        inte.putExtra("friend_detail", fFriendDetail);
                        inte.putExtra("data", model);
                        inte.putExtra("holderPosition", holderPosition);
                        mainActivity.startService(inte);
                    }
                    else if (message_status == 5) {

                    } else if (message_status == 99) {
                        holder.itemProgress.setVisibility(View.VISIBLE);
                        holder.itemProgress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.itemProgress.setProgress(1);
                                Intent inte = new Intent(mainActivity, UploadImageService.class);
                                AppLog.Log(TAG, "onBindViewHolder", "Image UploadImageService starting for holderPosition(" +holderPosition+") :: 99");
                                inte.putExtra("friend_detail", fFriendDetail);
                                inte.putExtra("data", fmodel);
                                inte.putExtra("holderPosition", holderPosition);
                                mainActivity.startService(inte);
                            }
                        });
                    } else {
                        holder.itemProgress.setVisibility(View.GONE);
                        holder.tvProgress.setVisibility(View.GONE);
                        intent2 = new Intent("message_progress");
                        intent2.putExtra("progressCount", 100);
                        intent2.putExtra("holderPosition", holderPosition);
                        intent2.putExtra("temp_msg_id", temp_msg_id);
                        intent2.putExtra("msg_id", msg_id);

                        if (ControlContainsKey(temp_msg_id)) {
                            int value = getProgressValue(temp_msg_id);
                            if (value != 100) {
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
                            }
                        }
                    }

                }
			break;
			case 4:
				PrepareLocation(holder,senderID,messageType,message_status,message);
			break;
			case 3:
                ImageView imageView;
                if (isFriendsMessage(senderID)) {
                    imageView = holder.iv_message_imageF;
                } else {
                    imageView = holder.iv_message_image;
                }
				holder.tvHeader.setVisibility(View.GONE);
				holder.tvHeaderF.setVisibility(View.GONE);

				if (!isFriendsMessage(senderID)) {
                    
					// The message holds the video path, optionally followed by "?--" and a caption
					String[] headerWithImagePathVideo = message.split("\\?--");
                    if(headerWithImagePathVideo.length != 1)
                    {
                        localPath	= headerWithImagePathVideo[0];
                        holder.tvHeader.setVisibility(View.VISIBLE);
                        holder.tvHeader.setText(headerWithImagePathVideo[1]);
                    } else {
                        localPath	= messages.get(holderPosition).getMessage();

                        AppLog.Log(TAG,"onBindViewHolder","video local path" +localPath);
                    }

					message_status = RealmAdapter.getMessageStatus(msg_id, RealmControl());

					AppLog.Log(TAG,"onBindViewHolder","Video message_status for holderPosition("+holderPosition+") :: msg_id"+msg_id+";status:"+message_status);


					MessageModel model  = new MessageModel();
					model.setMessage(message);
					if (ControlContainsKey(temp_msg_id)) {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id found");
						holder.itemProgress.setVisibility(View.VISIBLE);
						int value = getProgressValue(temp_msg_id);
						AppLog.Log(TAG,"onBindViewHolder","************* 2. video upload value :: "+value + " temp_msg_id :: "+temp_msg_id);
						holder.itemProgress.setProgress(value);
						holder.tvProgress.setText(String.valueOf(value));
						if (value == 100) {
							holder.tvProgress.setVisibility(View.GONE);
						} else {
							holder.tvProgress.setVisibility(View.VISIBLE);
						}
					} else {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id not found");
						holder.tvProgress.setVisibility(View.GONE);
						holder.itemProgress.setVisibility(View.GONE);
					}
					model.setMessageId(messages.get(holderPosition).getMessage_id());
					model.setId(messages.get(holderPosition).getId());
					model.setUserID(messages.get(holderPosition).getUser_id());
					model.setMessageType(3);
                    model.setTempMsgID(messages.get(holderPosition).getTemp_message_id());
                    model.setFriendId(messages.get(holderPosition).getFriend_id());
                    model.setForwarding(messages.get(holderPosition).isForwarding());
					if (fFriendDetail.isGroup()) {
						model.setWho(2);
					} else {
						model.setWho(1);
					}
					model.setMessageStatus(5);


					if (message_status == 0) {
                        
						RealmAdapter.updateMessageId(model,RealmControl());
                        
						AppLog.Log(TAG, "onBindViewHolder", "Video UploadVideoService starting for holderPosition(" +holderPosition+") :: "+model.getMessageStatus());
                        
						Intent inte = new Intent(mainActivity,	UploadVideoService.class);
						inte.putExtra("friend_detail", fFriendDetail);
						inte.putExtra("data", model);
						inte.putExtra("holderPosition", holderPosition);
						mainActivity.startService(inte);
					} else if (message_status == 5) {
						holder.llPlayDownloadLayout.setVisibility(View.GONE);
						holder.llPlayDownloadLayoutF.setVisibility(View.GONE);

					} else if (message_status == 99) {
						holder.itemProgress.setVisibility(View.VISIBLE);
						holder.itemProgress.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MessageModel model  = new MessageModel();
								model.setMessage(message);
								model.setMessageId(messages.get(holderPosition).getMessage_id());
								model.setId(messages.get(holderPosition).getId());
								model.setUserID(messages.get(holderPosition).getUser_id());
								model.setTempMsgID(messages.get(holderPosition).getTemp_message_id());
								model.setMessageType(3);
                                model.setFriendId(messages.get(holderPosition).getFriend_id());
                                model.setForwarding(messages.get(holderPosition).isForwarding());
								if (fFriendDetail.isGroup()) {
									model.setWho(2);
								} else {
									model.setWho(1);
								}
								model.setMessageStatus(5);
								RealmAdapter.updateMessageId(model,RealmControl());
								model.setMessageStatus(5);
								Intent i = new Intent(mainActivity,	UploadVideoService.class);
								holder.itemProgress.setVisibility(View.VISIBLE);
								holder.itemProgress.setProgress(1);
								AppLog.Log(TAG, "onBindViewHolder", "Video UploadVideoService starting for holderPosition(" +holderPosition+") :: "+model.getMessageStatus());
								i.putExtra("friend_detail", fFriendDetail);
								i.putExtra("data", model);
								i.putExtra("holderPosition", holderPosition);
								mainActivity.startService(i);
							}
						});
					} else {
						holder.itemProgress.setVisibility(View.GONE);
						holder.tvProgress.setVisibility(View.GONE);
						intent2 = new Intent("message_progress");
						intent2.putExtra("progressCount", 100);
						intent2.putExtra("holderPosition", holderPosition);
						intent2.putExtra("temp_msg_id", temp_msg_id);
						intent2.putExtra("msg_id", msg_id);

						if (ControlContainsKey(temp_msg_id)) {
							int value = getProgressValue(temp_msg_id);
							if (value != 100) {
								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
							}
						}
						holder.iv_download.setVisibility(View.VISIBLE);
						holder.iv_download_f.setVisibility(View.VISIBLE);
						holder.tvVideoDuration.setVisibility(View.VISIBLE);
						holder.tvVideoDuration.setVisibility(View.VISIBLE);
						holder.llPlayDownloadLayout.setVisibility(View.VISIBLE);
						holder.llPlayDownloadLayoutF.setVisibility(View.VISIBLE);
					}
                    
				} else {
					try {
						// The message holds the video name, optionally followed by "?--" and a caption
						String[] headerWithImagePathVideo = message.split("\\?--");
						if(headerWithImagePathVideo.length != 1)
						{
							holder.tvHeaderF.setVisibility(View.VISIBLE);
							holder.tvHeaderF.setText(headerWithImagePathVideo[1]);
						}
					} catch (Exception e) {
						holder.tvHeaderF.setVisibility(View.GONE);
					}

					if (ControlContainsKey(temp_msg_id)) {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id found");
						holder.itemProgressF.setVisibility(View.VISIBLE);
						int value = getProgressValue(temp_msg_id);
						holder.itemProgressF.setProgress(value);
						holder.tvProgressF.setText(String.valueOf(value));
						if (value == 100) {
							holder.tvProgressF.setVisibility(View.GONE);
						} else {
							holder.tvProgressF.setVisibility(View.VISIBLE);
						}
					} else {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id not found");
						holder.tvProgressF.setVisibility(View.GONE);
						holder.itemProgressF.setVisibility(View.GONE);
					}

                    final String roots = Environment.getExternalStorageDirectory().toString();
                    final File myDir = new File(roots + File.separatorChar + "BowerChat" + File.separatorChar + "bower_video_in");
                    myDir.mkdirs();
                    localPath = resolveInDirectory(VIDEO_PATH, message);
				}

				AppLog.Log(TAG, "onBindViewHolder", "Local Path :: "+localPath);

				try {
					imageView.setImageResource(0);
					File file		= new File(localPath);
					String localPathF	= localPath;
					if(!file.exists()) {
                        localPathF	= Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_video_out" + File.separator + localPath;
                        file		= new File(localPathF);
					}
                    String videoDuration = getVideoDuration(localPathF);

					if (file.exists() && (message_status == 2 || !isFriendsMessage(senderID))) {
						holder.tvProgressF.setVisibility(View.GONE);
						holder.iv_download.setImageResource(R.drawable.ic_play_white_48dp);
						holder.iv_download_f.setImageResource(R.drawable.ic_play_white_48dp);
                        if(!videoDuration.equals("0")) {
                            holder.rlVideoDuration.setVisibility(View.VISIBLE);
                            holder.rlVideoDurationF.setVisibility(View.VISIBLE);
                            holder.tvVideoDuration.setVisibility(View.VISIBLE);
                            holder.tvVideoDurationF.setVisibility(View.VISIBLE);
                            holder.tvVideoDuration.setText(videoDuration);
                            holder.tvVideoDurationF.setText(videoDuration);
                        } else {
                            holder.rlVideoDuration.setVisibility(View.GONE);
                            holder.rlVideoDurationF.setVisibility(View.GONE);
                        }
						holder.pBarF.setVisibility(View.GONE);
						holder.itemProgressF.setVisibility(View.GONE);
						/** Show video preview (without video player) **/
						AppLog.Log(TAG, "onBindViewHolder", "localPathF :: "+localPathF);

						picassoBuilder.load(localPathF)
								.placeholder(R.drawable.place_holder_image)
								.into(imageView);

						final String s = localPathF;
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, FullScreenVideoPlayerActivity.class);
								intent.putExtra("local_image_path",s);
								context.startActivity(intent);
							}
						});
						holder.llPlayDownloadLayout.setVisibility(View.VISIBLE);
						holder.llPlayDownloadLayoutF.setVisibility(View.VISIBLE);
						holder.iv_download.setVisibility(View.VISIBLE);
						holder.iv_download_f.setVisibility(View.VISIBLE);
						holder.tvVideoDuration.setVisibility(View.VISIBLE);
						holder.tvVideoDuration.setVisibility(View.VISIBLE);

					} else {
						if (isFriendsMessage(senderID)) {
							AppLog.Log(TAG, "onBindViewHolder", "**** Video from friend status *******:" + download_status);
							if (message_status == 0) {
								if (video_pref.equals(DownloadFileEnums.NONE)) {
									holder.itemProgressF.setVisibility(View.VISIBLE);
									holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											showEnableDownloadSettingToast(getActivity());
										}
									});
								} else if (video_pref.equals(DownloadFileEnums.WIFI) && Connectivity.isConnectedMobile(getActivity())) {
									holder.itemProgressF.setVisibility(View.VISIBLE);
									holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											startDownloadVideoService(holder, messages, holderPosition, message, getActivity(), RealmControl());
										}
									});
								} else {
									startDownloadVideoService(holder, messages, holderPosition, message, getActivity(), RealmControl());
								}

							} else if (message_status == 99) {

								holder.pBarF.setVisibility(View.GONE);
								holder.itemProgressF.setVisibility(View.VISIBLE);
								holder.iv_download_f.setVisibility(View.GONE);
								holder.iv_download_f.setImageResource(R.drawable.error);
								holder.itemView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startDownloadVideoService(holder,messages,holderPosition,message,getActivity(), RealmControl());
									}
								});
								holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startDownloadVideoService(holder, messages, holderPosition, message, getActivity(), RealmControl());
									}
								});

							} else {
								holder.pBarF.setVisibility(View.GONE);
								holder.iv_download_f.setVisibility(View.GONE);
								if (download_status != 1) {
									holder.itemProgressF.setVisibility(View.GONE);
									intent2 = new Intent("message_progress");
									intent2.putExtra("progressCount", 100);
									intent2.putExtra("holderPosition", holderPosition);
									intent2.putExtra("temp_msg_id", temp_msg_id);
									intent2.putExtra("msg_id", msg_id);

									if (ControlContainsKey(temp_msg_id)) {
										int value = getProgressValue(temp_msg_id);
										if (value != 100) {
											LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
										}
									}
									holder.llPlayDownloadLayout.setVisibility(View.VISIBLE);
									holder.llPlayDownloadLayoutF.setVisibility(View.VISIBLE);
									holder.iv_download.setVisibility(View.VISIBLE);
									holder.iv_download_f.setVisibility(View.VISIBLE);
									holder.tvVideoDuration.setVisibility(View.VISIBLE);
									holder.tvVideoDuration.setVisibility(View.VISIBLE);
								} else if (holder.itemProgressF.getProgress() == 0) {
									holder.itemProgressF.setVisibility(View.VISIBLE);
									holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											startDownloadVideoService(holder,messages,holderPosition,message,getActivity(), RealmControl());
										}
									});
								}
							}
						} else {
							AppLog.Log(TAG, "onBindViewHolder", "**** MY VIDEO DELETED*******");
						}

						imageView.setImageResource(R.drawable.film_icon);
					}
				} catch (Exception e) {
					e.printStackTrace();
					imageView.setImageResource(R.drawable.film_icon);
				}
			break;
			case 5:
				holder.rlFilePart.setVisibility(View.GONE);
				holder.rlFilePartF.setVisibility(View.GONE);
				if (isFriendsMessage(senderID)) {
					holder.tvMessageF.setVisibility(View.GONE);
					holder.iv_message_imageF.setVisibility(View.VISIBLE);
					holder.rLayoutF.setVisibility(View.VISIBLE);
					AppLog.Log(TAG, "onBindViewHolder", "Sticker Image Path :: " + STICKERPATH + message);
					aQuery.id(holder.iv_message_imageF).image(resolveInDirectory(STICKERPATH, message)).progress(R.id.pb_loading_f);
                } else {
					holder.tvMessage.setVisibility(View.GONE);
					holder.iv_message_image.setVisibility(View.VISIBLE);
					holder.rLayout.setVisibility(View.VISIBLE);
					AppLog.Log(TAG, "onBindViewHolder", "Sticker Image Path :: " + STICKERPATH + message);
					aQuery.id(holder.iv_message_image).image(resolveInDirectory(STICKERPATH, message)).progress(R.id.pb_loading);
				}

			break;
			case 6:
				final String[] temp = message.split(",");
				final String name = message.split(",")[0];
				final String phone = message.split(",")[1];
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
				if (isFriendsMessage(senderID)){
					holder.tvContactNameF.setText(Html.fromHtml(name + "<br>" + phone));
					holder.rlContactPartF.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (senderID != myDetail.getUserId()) {
								Fragment f = new ContactFragment();
								Bundle b = new Bundle();
								b.putString("name", name);
								b.putString("phone", phone);
								b.putString("email", email);
								b.putString("image", fimage);
								f.setArguments(b);
								getActivity()
										.getSupportFragmentManager()
										.beginTransaction()
										.replace(R.id.lv_chat_frame, f)
										.addToBackStack(
												mainActivity.getResources().getString(R.string.accept_agreement)).commit();
							}
						}
					});
                } else {
					holder.tvContactName.setText(Html.fromHtml(name + "<br>" + phone));
				}
			break;
			case 7:
				holder.btnPause.setVisibility(View.GONE);
				holder.btnPlay.setVisibility(View.GONE);
				holder.btnPlayF.setVisibility(View.VISIBLE);
				holder.btnPauseF.setVisibility(View.GONE);
				holder.btnPlay.setVisibility(View.VISIBLE);
				holder.btnPause.setVisibility(View.GONE);
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
				holder.iv_message_imageF.setImageResource(R.drawable.ic_file_music_grey600_24dp);
				if (isFriendsMessage(senderID)) {
					if (ControlContainsKey(temp_msg_id)) {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id found");
						holder.itemProgressF.setVisibility(View.VISIBLE);
						int value = getProgressValue(temp_msg_id);
						holder.itemProgressF.setProgress(value);
						holder.tvProgressF.setText(String.valueOf(value));
						if (value == 100) {
							holder.tvProgressF.setVisibility(View.GONE);
						} else {
							holder.tvProgressF.setVisibility(View.VISIBLE);
						}
					} else {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id not found");
						holder.tvProgressF.setVisibility(View.GONE);
						holder.itemProgressF.setVisibility(View.GONE);
					}
				}
				if (!isFriendsMessage(senderID)) {
					if (ControlContainsKey(temp_msg_id)) {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id found");
						holder.pbSound.setVisibility(View.VISIBLE);
						int value = getProgressValue(temp_msg_id);
						holder.pbSound.setProgress(value);
						holder.tvSoundPb.setText(String.valueOf(value));
						if (value == 100) {
							holder.tvSoundPb.setVisibility(View.GONE);
						} else {
							holder.tvSoundPb.setVisibility(View.VISIBLE);
						}
					} else {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id not found");
						holder.tvSoundPb.setVisibility(View.GONE);
						holder.pbSound.setVisibility(View.GONE);
					}

					holder.btnPause.setVisibility(View.VISIBLE);
					holder.btnPlay.setVisibility(View.VISIBLE);
					holder.pBar.setVisibility(View.GONE);
					holder.iv_message_image.setVisibility(View.GONE);
					holder.iv_download.setVisibility(View.GONE);

					holder.itemProgress.setVisibility(View.GONE);
					holder.pbSound.setVisibility(View.VISIBLE);
					AppLog.Log(TAG, "onBindViewHolder", "Sound Message:: " + message);
					AppLog.Log(TAG, "onBindViewHolder", "SOUND PATH:: " + VIDEO_PATH);
					localPath = message;
					message_status = RealmAdapter.getMessageStatus(msg_id,RealmControl());
					
					AppLog.Log(TAG,"onBindViewHolder","Sound message_status for holderPosition("+holderPosition+") :: msg_id"+msg_id+";status:"+message_status);

					if (message_status == 0) {
						MessageModel model  = new MessageModel();
						model.setMessage(message);
						model.setMessageId(messages.get(holderPosition).getMessage_id());
						model.setId(messages.get(holderPosition).getId());
						model.setUserID(messages.get(holderPosition).getUser_id());
						model.setTempMsgID(messages.get(holderPosition).getTemp_message_id());
						model.setMessageType(7);
                        model.setFriendId(messages.get(holderPosition).getFriend_id());
                        model.setForwarding(messages.get(holderPosition).isForwarding());
						if (fFriendDetail.isGroup()) {
							model.setWho(2);
						} else {
							model.setWho(1);
						}
						model.setMessageStatus(5);
						holder.pbSound.setVisibility(View.VISIBLE);
						holder.pbSound.setProgress(1);
						holder.pbSound.setVisibility(View.VISIBLE);
						int row = RealmAdapter.updateMessageId(model,RealmControl());
						if (row > 0) {
						}
						model.setMessageStatus(5);
						Intent inte = new Intent(mainActivity, UploadSoundService.class);
						AppLog.Log(TAG, "onBindViewHolder", "Sound UploadSoundService starting for holderPosition("+holderPosition+") :: "+model.getMessageStatus());
						inte.putExtra("friend_detail", fFriendDetail);
						inte.putExtra("data", model);
						inte.putExtra("holderPosition", holderPosition);
						mainActivity.startService(inte);
					}
					else if (message_status == 5) {
					} else if (message_status == 99) {
						holder.pbSound.setVisibility(View.GONE);
						holder.pbSound.setVisibility(View.VISIBLE);

						holder.pbSound.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MessageModel model  = new MessageModel();
								model.setMessage(message);
								model.setMessageId(messages.get(holderPosition).getMessage_id());
								model.setId(messages.get(holderPosition).getId());
								model.setUserID(messages.get(holderPosition).getUser_id());
								model.setTempMsgID(messages.get(holderPosition).getTemp_message_id());
								model.setMessageType(7);
                                model.setFriendId(messages.get(holderPosition).getFriend_id());
                                model.setForwarding(messages.get(holderPosition).isForwarding());
								if (fFriendDetail.isGroup()) {
									model.setWho(2);
								} else {
									model.setWho(1);
								}
								model.setMessageStatus(5);
								holder.pbSound.setVisibility(View.VISIBLE);
								holder.pbSound.setProgress(1);
								RealmAdapter.updateMessageId(model,RealmControl());
								model.setMessageStatus(5);
								Intent i = new Intent(mainActivity,	UploadSoundService.class);
								AppLog.Log(TAG, "onBindViewHolder", "Sound UploadVideoService starting for holderPosition(" +holderPosition+") :: "+model.getMessageStatus());
								i.putExtra("friend_detail", fFriendDetail);
								i.putExtra("data", model);
								i.putExtra("holderPosition", holderPosition);
								mainActivity.startService(i);
							}
						});
					} else {
						holder.pbSound.setVisibility(View.GONE);
						holder.tvSoundPb.setVisibility(View.GONE);
					}

				} else {
					AppLog.Log(TAG, "onBindViewHolder", "Friend Sound Message:: " + message);
					localPath = resolveInDirectory(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_sound", message);
					if (new File(localPath).exists() && download_status == 2) {
					    AppLog.Log(TAG, "onBindViewHolder", "************  Sound File Exists");
                        holder.btnPauseF.setVisibility(View.VISIBLE);
                        holder.btnPlayF.setVisibility(View.VISIBLE);
                        holder.pBarF.setVisibility(View.GONE);
                        holder.itemProgressF.setVisibility(View.GONE);
                        holder.iv_download_f.setVisibility(View.GONE);
                    } else {
                        holder.pBarF.setVisibility(View.GONE);
                        holder.itemProgressF.setVisibility(View.VISIBLE);

	        			if (download_status == 0) {
		        			if (sound_pref.equals(DownloadFileEnums.NONE)) {
		        				holder.itemProgressF.setVisibility(View.VISIBLE);
		        				holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showEnableDownloadSettingToast(mainActivity);
									}
								});
							} else if (sound_pref.equals(DownloadFileEnums.WIFI) && Connectivity.isConnectedMobile(mainActivity)) {
								holder.itemProgressF.setVisibility(View.VISIBLE);
								holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startDownloadSoundService(context,holderPosition,holderPosition,message, RealmControl());
									}
								});
							} else {
								startDownloadSoundService(context,holderPosition,holderPosition,message, RealmControl());
							}
						} else if (download_status == 99) {
							holder.pBarF.setVisibility(View.GONE);
							holder.iv_download_f.setVisibility(View.GONE);
							holder.itemProgressF.setVisibility(View.VISIBLE);
							holder.iv_download_f.setImageResource(R.drawable.error);
							holder.itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startDownloadSoundService(context,holderPosition,holderPosition,message, RealmControl());
								}
							});
							holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startDownloadSoundService(context,holderPosition,holderPosition,message, RealmControl());
								}
							});

						} else if (download_status == 1) {
	        				holder.itemProgressF.setVisibility(View.VISIBLE);

		        			if (holder.itemProgressF.getProgress() == 0) {
		        				holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startDownloadSoundService(context,holderPosition,holderPosition,message, RealmControl());
									}
								});
							}
						} else {
			        		holder.itemProgressF.setVisibility(View.GONE);
			        		intent2 = new Intent("message_progress");
							intent2.putExtra("progressCount", 100);
							intent2.putExtra("holderPosition", holderPosition);
							intent2.putExtra("temp_msg_id", temp_msg_id);
							intent2.putExtra("msg_id", msg_id);

		                    if (ControlContainsKey(temp_msg_id)) {
			        			int value = getProgressValue(temp_msg_id);
			        			if (value != 100) {
			        				LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(intent2);
			        			}
			        		}
			        	}
                    }
				}

				AppLog.Log(TAG, "onBindViewHolder", "Local Path :: "+localPath);

				try {

					if (isFriendsMessage(senderID)) {
                        holder.btnPauseF.setVisibility(View.GONE);
                        holder.btnPlayF.setVisibility(View.VISIBLE);

                        String message2 = resolveInDirectory(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_sound", message);
                        MediaPlayer mp = new MediaPlayer();
                        FileDescriptor fd = new FileInputStream(new File(message2)).getFD();
                        mp.setDataSource(fd);
                        mp.prepare();
                        int length = mp.getDuration();
                        int second = length / 1000;
                        int dakika = second / 60;
                        int saniye = second % 60;

                        String sdakika ="";
                        if (dakika < 10) {
                            sdakika = "0" + String.valueOf(dakika);
                        } else {
                            sdakika = String.valueOf(dakika);
                        }
                        String ssaniye="";
                        if (saniye < 10) {
                            ssaniye = "0" + String.valueOf(saniye);
                        } else {
                            ssaniye = String.valueOf(saniye);
                        }

                        holder.tvSoundTotalF.setText(sdakika+":"+ssaniye);
                        mp.reset();
                        mp.release();
                    } else {


                        MediaPlayer mp = new MediaPlayer();
                        FileDescriptor fd = new FileInputStream(new File(message)).getFD();
                        mp.setDataSource(fd);
                        mp.prepare();
                        int length = mp.getDuration();
                        int second = length / 1000;
                        int dakika = second / 60;
                        int saniye = second % 60;

                        String sdakika ="";
                        if (dakika < 10) {
                            sdakika = "0" + String.valueOf(dakika);
                        } else {
                            sdakika = String.valueOf(dakika);
                        }
                        String ssaniye="";
                        if (saniye < 10) {
                            ssaniye = "0" + String.valueOf(saniye);
                        } else {
                            ssaniye = String.valueOf(saniye);
                        }

                        holder.tvSoundTotal.setText(sdakika+":"+ssaniye);
                        mp.reset();
                        mp.release();
                    }

					holder.btnPlayF.setVisibility(View.VISIBLE);
					holder.btnPauseF.setVisibility(View.GONE);
					holder.btnPause.setVisibility(View.GONE);
					holder.btnPlay.setVisibility(View.VISIBLE);
					holder.btnPlay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								holder.btnPlay.setVisibility(View.GONE);
								holder.btnPause.setVisibility(View.VISIBLE);

								if (!isFriendsMessage(senderID)) {
									AppLog.Log(TAG, "onBindViewHolder", "Ready for play my friend");
									File file = new File(message);
									myPlayer = new MediaPlayer();
									AppLog.Log(TAG, "onBindViewHolder","****************recorder file:" + message);
									myPlayer.setDataSource(message);
									myPlayer.prepare();

									final Handler mHandler = new Handler() {
										@Override
										public void handleMessage(android.os.Message msg) {
											switch (msg.what) {
												case 0:
													removeMessages(0);
													holder.pbSoundProgress.setProgress(0);
													holder.tvSoundCurrent.setText("00:00");
													break;

												default:
													super.handleMessage(msg);
											}
										}
									};

									myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public void onPrepared(MediaPlayer mp) {
											myPlayer.start();
											holder.pbSoundProgress.setMax(myPlayer.getDuration());
											getActivity().runOnUiThread(new Runnable() {
												public void run() {
													if (myPlayer != null) {
														try {
															int mCurrentPosition = myPlayer.getCurrentPosition() / 1000;
															holder.tvSoundCurrent.setText(String.valueOf(mCurrentPosition));
															holder.pbSoundProgress.setProgress(myPlayer.getCurrentPosition());

															int dakika = mCurrentPosition / 60;
															int saniye = mCurrentPosition % 60;

															String ssaniye = "";
															if (saniye < 10) {
																ssaniye = "0" + String.valueOf(saniye);
															} else {
																ssaniye = String.valueOf(saniye);
															}
															if (ssaniye.equals("59")) {
																ssaniye = "00";
																dakika = dakika + 1;
															}

															String sdakika="";
															if (dakika < 10) {
																sdakika = "0" + String.valueOf(dakika);
															} else {
																sdakika = String.valueOf(dakika);
															}

															holder.tvSoundCurrent.setText(sdakika + ":" + ssaniye);

															if(holder.tvSoundCurrent.equals(holder.tvSoundTotal)) {
																holder.pbSoundProgress.setProgress(0);
															}

														} catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
														}
													}

													mHandler.postDelayed(this, 1000);
												}
											});

											holder.btnPause.setEnabled(true);
											holder.btnPause.setVisibility(View.VISIBLE);
										}
									});

									AppLog.Log(TAG,"onBindViewHolder","after start: " + message);

									myPlayer
											.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
												@Override
												public void onCompletion(MediaPlayer mp) {
													holder.btnPlay.setVisibility(View.VISIBLE);
													holder.btnPause.setVisibility(View.GONE);
													holder.pbSoundProgress.setProgress(0);

													mHandler.sendEmptyMessage(0);
													try {
														myPlayer.reset();
														myPlayer.release();
													} catch (IllegalStateException ise) {
														AppLog.Log(TAG, "onBindViewHolder", String.valueOf(ise));
													}
												}
											});

								} else {

                                    String s1 = message;

                                    String localPath = resolveInDirectory(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_sound", message);

                                    File file = new File(localPath);
                                    if (file.exists()) {
                                        myPlayer = new MediaPlayer();
                                        AppLog.Log(TAG, "onBindViewHolder", "recorder file: " + localPath);
                                        myPlayer.setDataSource(localPath);
                                        myPlayer.prepare();
                                        myPlayer.start();
                                        AppLog.Log(TAG, "onBindViewHolder", "after start: " + localPath);

                                    } else {
                                        Toast.makeText(context, context.getResources().getString(R.string.start_play_recording_error), Toast.LENGTH_SHORT).show();
                                    }
                                }

							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(context, context.getResources().getString(R.string.start_play_recording_error), Toast.LENGTH_SHORT).show();
							}
						}
					});

					holder.btnPause.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							AppLog.Log(TAG, "onBindViewHolder", "************  Sound File Stop Click");

							try {
								if (myPlayer != null && myPlayer.isPlaying()) {
									holder.btnPlay.setEnabled(true);
									holder.btnPlay.setVisibility(View.VISIBLE);
									holder.btnPause.setEnabled(false);
									holder.btnPause.setVisibility(View.GONE);
									try {

										myPlayer.stop();
										try {
											myPlayer.reset();
											myPlayer.release();
										} catch (IllegalStateException ise) {
											AppLog.Log(TAG, "onBindViewHolder", String.valueOf(ise));
										}
										holder.pbSoundProgress.setProgress(0);
										holder.tvSoundCurrent.setText("00:00");
										AppLog.Log(TAG, "onBindViewHolder", "Sound File paused");

									} catch (Exception e) { e.printStackTrace(); }

								}
							} catch (IllegalArgumentException | IllegalStateException | SecurityException e) { }

						}
					});

					holder.btnPauseF.setVisibility(View.GONE);
					holder.btnPlayF.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								holder.btnPauseF.setVisibility(View.VISIBLE);
								holder.btnPlayF.setVisibility(View.GONE);

								String s1 = message;
								AppLog.Log(TAG, "onBindViewHolder", message);
								String localPath = resolveInDirectory(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_sound", message);

								File file = new File(localPath);
								if (file.exists()) {
									myPlayer = new MediaPlayer();
									AppLog.Log(TAG, "onBindViewHolder", "recorder file: " + localPath);
									myPlayer.setDataSource(localPath);
									myPlayer.prepare();

									final Handler mHandler = new Handler() {
										@Override
										public void handleMessage(android.os.Message msg) {
											switch (msg.what) {
												case 0:
													removeMessages(0);
													holder.pbSoundProgressF.setProgress(0);
													holder.tvSoundCurrentF.setText("00:00");
													break;

												default:
													super.handleMessage(msg);
											}
										}
									};

									myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public void onPrepared(MediaPlayer mp) {
											holder.btnPauseF.setVisibility(View.VISIBLE);
											holder.btnPlayF.setVisibility(View.GONE);
											myPlayer.start();
											holder.pbSoundProgressF.setMax(myPlayer.getDuration());
											getActivity().runOnUiThread(new Runnable() {
												public void run() {
													if (myPlayer != null) {
														try {
															int mCurrentPosition = myPlayer.getCurrentPosition() / 1000;
															holder.tvSoundCurrentF.setText(String.valueOf(mCurrentPosition));
															holder.pbSoundProgressF.setProgress(myPlayer.getCurrentPosition());

															int dakika = mCurrentPosition / 60;
															int saniye = mCurrentPosition % 60;

															String ssaniye = "";
															if (saniye < 10) {
																ssaniye = "0" + String.valueOf(saniye);
															} else {
																ssaniye = String.valueOf(saniye);
															}
															if (ssaniye.equals("59")) {
																ssaniye = "00";
																dakika = dakika + 1;
															}

															String sdakika = "";
															if (dakika < 10) {
																sdakika = "0" + String.valueOf(dakika);
															} else {
																sdakika = String.valueOf(dakika);
															}

															holder.tvSoundCurrentF.setText(sdakika + ":" + ssaniye);

															if (holder.tvSoundCurrentF.equals(holder.tvSoundTotalF)) {
																holder.pbSoundProgressF.setProgress(0);
															}

														} catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
														}
													}

													mHandler.postDelayed(this, 1000);

												}
											});
										}
									});

									myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											holder.btnPlayF.setVisibility(View.VISIBLE);
											holder.btnPauseF.setVisibility(View.GONE);
											holder.pbSoundProgress.setProgress(0);
											mHandler.sendEmptyMessage(0);
											try {
												myPlayer.reset();
												myPlayer.release();
											} catch (IllegalStateException ise) {
												AppLog.Log(TAG, "onBindViewHolder", String.valueOf(ise));
											}
										}
									});
									AppLog.Log(TAG, "onBindViewHolder", "after start: " + localPath);

								} else {

									// Not downloaded yet: stream it and start the download
									MessageModel model  = new MessageModel();
									model.setMessage(message);
									model.setMessageId(messages.get(holderPosition).getMessage_id());
									model.setUserID(messages.get(holderPosition).getUser_id());
									model.setFriendId(messages.get(holderPosition).getFriend_id());
									holder.btnPlayF.setVisibility(View.GONE);
									holder.btnPauseF.setVisibility(View.GONE);
									myPlayer = new MediaPlayer();
									myPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
									String soundLink = "http://chat-media.example/images/" + message;
									AppLog.Log(TAG, "onBindViewHolder", "Link of mp3 file: " + soundLink);
									try {
										myPlayer.setDataSource(soundLink);
										myPlayer.prepareAsync();
									} catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
									} catch (IOException e) {
										e.printStackTrace();
									}
									myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public void onPrepared(MediaPlayer mp) {
											myPlayer.start();
											holder.btnPauseF.setVisibility(View.VISIBLE);
											holder.btnPlayF.setVisibility(View.GONE);
										}
									});
									myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											holder.btnPlayF.setVisibility(View.VISIBLE);
											holder.btnPauseF.setVisibility(View.GONE);
										}
									});
									AppLog.Log(TAG, "onBindViewHolder", "Required to downlod");
									Intent intent = new Intent(context, DownloadSoundService.class);
									intent.putExtra("url", message);
									intent.putExtra("holderPosition", holderPosition);
									intent.putExtra("msg_id", msg_id);
									intent.putExtra("temp_msg_id", f_temp_msg_id);
									context.startService(intent);
									Toast.makeText(context, context.getResources().getString(R.string.wait_until_playing), Toast.LENGTH_SHORT).show();
								}

							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(context, context.getResources().getString(R.string.start_play_recording_error), Toast.LENGTH_SHORT).show();
							}
						}
					});

					holder.btnPauseF.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppLog.Log(TAG, "onBindViewHolder", "Sound File Stop Click");
							try {
								if (myPlayer != null && myPlayer.isPlaying()) {
									holder.btnPlayF.setVisibility(View.VISIBLE);
									holder.btnPauseF.setVisibility(View.GONE);

									try {

										myPlayer.stop();
										try {
											myPlayer.reset();
											myPlayer.release();
										} catch (IllegalStateException ise) {
											AppLog.Log(TAG, "onBindViewHolder", String.valueOf(ise));
										}
										holder.pbSoundProgressF.setProgress(0);
										holder.tvSoundCurrentF.setText("00:00");
										AppLog.Log(TAG, "onBindViewHolder", "Sound File paused");

									} catch (Exception e) { e.printStackTrace(); }

								}
							} catch (IllegalArgumentException | IllegalStateException | SecurityException e) { }

						}
					});
				} catch (FileNotFoundException e) {
					holder.btnPause.setVisibility(View.GONE);
					holder.btnPlay.setVisibility(View.VISIBLE);
					holder.btnPlay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(context, context.getResources().getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
						}
					});
					holder.tvSoundCurrent.setText("00:00");
					holder.tvSoundTotal.setText("00:00");

				} catch (Exception e) {
					e.printStackTrace();
				}

			break;
			case 8:
				String fileName;
                if (!isFriendsMessage(senderID)) {
					try
					{
							File f = new File(message);
							fileName = f.getName().split("-")[1];
							if (fileName.length() > 10) {
								fileName = fileName.substring(0, 10)+"...";
							}
							String fsize = Utils.fileSize(f.length());
							fileName += "\n"+fsize;
							holder.tvFileName.setText(fileName);
					}
					catch (Exception e)
					{
						try
						{
							fileName = new File(message).getName();
							holder.tvFileName.setText(fileName);
						}
						catch (Exception e1)
						{
							holder.tvFileName.setVisibility(View.GONE);
						}
					}
					if (message.endsWith("pdf"))
						holder.ivFileType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_pdf));
					else if (message.endsWith("doc") || message.endsWith("docx"))
						holder.ivFileType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_document));
					else if (message.endsWith("ppt") || message.endsWith("pptx"))
						holder.ivFileType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_powerpoint));
					else if (message.endsWith("xls") || message.endsWith("xlsx"))
						holder.ivFileType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_excel));
					else
						holder.ivFileType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_pdf));
                    holder.llNormalTime.setVisibility(View.VISIBLE);
                    holder.llImageTime.setVisibility(View.GONE);
                    holder.llNormalTimeSound.setVisibility(View.GONE);
					if (ControlContainsKey(temp_msg_id)) {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id found");
						holder.itemFileProgress.setVisibility(View.VISIBLE);
						int value = getProgressValue(temp_msg_id);
						holder.itemFileProgress.setProgress(value);
						holder.tvFileProgress.setText(String.valueOf(value));
						if (value == 100) {
							holder.tvFileProgress.setVisibility(View.GONE);
						} else {
							holder.tvFileProgress.setVisibility(View.VISIBLE);
						}
					} else {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id not found");
						holder.tvFileProgress.setVisibility(View.GONE);
						holder.itemFileProgress.setVisibility(View.GONE);
					}
					message_status = RealmAdapter.getMessageStatus(msg_id,RealmControl());
					
					AppLog.Log(TAG,"onBindViewHolder","File message_status for holderPosition("+holderPosition+") :: msg_id"+msg_id+";status:"+message_status);

					if (message_status == 0) {
						MessageModel model  = new MessageModel();
						model.setMessage(message);
						model.setMessageId(messages.get(holderPosition).getMessage_id());
						model.setId(messages.get(holderPosition).getId());
						model.setUserID(messages.get(holderPosition).getUser_id());
						model.setTempMsgID(messages.get(holderPosition).getTemp_message_id());
						model.setMessageType(8);
                        model.setFriendId(messages.get(holderPosition).getFriend_id());
                        model.setWho(messages.get(holderPosition).getWho_id());
                        model.setForwarding(messages.get(holderPosition).isForwarding());
						model.setMessageStatus(5);
						RealmAdapter.updateMessageId(model,RealmControl());
						model.setMessageStatus(5);
						Intent inte = new Intent(mainActivity, UploadFileService.class);
						AppLog.Log(TAG, "onBindViewHolder", "UploadFileService starting for holderPosition(" +holderPosition+") :: "+model.getMessageStatus());
						inte.putExtra("friend_detail", fFriendDetail);
						inte.putExtra("data", model);
						inte.putExtra("holderPosition", holderPosition);
						mainActivity.startService(inte);
					}
					else if (message_status == 5) {
					} else if (message_status == 99) {
						holder.itemFileProgress.setVisibility(View.VISIBLE);

						holder.itemFileProgress.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MessageModel model  = new MessageModel();
								model.setMessage(message);
								model.setMessageId(messages.get(holderPosition).getMessage_id());
								model.setId(messages.get(holderPosition).getId());
								model.setUserID(messages.get(holderPosition).getUser_id());
								model.setTempMsgID(messages.get(holderPosition).getTemp_message_id());
								model.setMessageType(7);
								model.setFriendId(messages.get(holderPosition).getFriend_id());
								model.setWho(messages.get(holderPosition).getWho_id());

								model.setMessageStatus(5);
								model.setForwarding(messages.get(holderPosition).isForwarding());
								RealmAdapter.updateMessageId(model,RealmControl());
								model.setMessageStatus(5);
								Intent inte = new Intent(getActivity(), UploadFileService.class);
								AppLog.Log(TAG, "onBindViewHolder", "UploadFileService starting for holderPosition("+holderPosition+") :: "+model.getMessageStatus());
								inte.putExtra("friend_detail", fFriendDetail);
								inte.putExtra("data", model);
								inte.putExtra("holderPosition", holderPosition);
								mainActivity.startService(inte);
							}
						});
					} else {
						holder.itemFileProgress.setVisibility(View.GONE);
						holder.tvFileProgress.setVisibility(View.GONE);
						intent2 = new Intent("message_progress");
						intent2.putExtra("progressCount", 100);
						intent2.putExtra("holderPosition", holderPosition);
						intent2.putExtra("temp_msg_id", temp_msg_id);
						intent2.putExtra("msg_id", msg_id);
						if (ControlContainsKey(temp_msg_id)) {
							int value = getProgressValue(temp_msg_id);
							if (value != 100) {
								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
							}
						}
                        holder.ll_file_area.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                File f = new File(message);
                                if (f.exists()) {
                                    if (f.exists()) {
                                        try {
                                            try {
                                                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                                                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString());
                                                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                                myIntent.setDataAndType(Uri.fromFile(f), mimetype);
                                                mainActivity.startActivity(myIntent);
                                            } catch (Exception e) {
                                                e.getMessage();
                                                showNoActivityError();
                                            }
                                        } catch (ActivityNotFoundException e) {
                                            showNoActivityError();
                                        }
                                    }
                                } else {
                                    Toast.makeText(context,mainActivity.getResources().getString(R.string.error_general),Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        holder.ll_file_area_f.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                File f = new File(message);
                                if (f.exists()) {
                                    if (f.exists()) {
                                        try {
                                            try {
                                                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                                                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString());
                                                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                                myIntent.setDataAndType(Uri.fromFile(f), mimetype);
                                                mainActivity.startActivity(myIntent);
                                            } catch (Exception e) {
                                                e.getMessage();
                                                showNoActivityError();
                                            }
                                        } catch (ActivityNotFoundException e) {
                                            showNoActivityError();
                                        }
                                    }
                                } else {
                                    Toast.makeText(context,mainActivity.getResources().getString(R.string.error_general),Toast.LENGTH_LONG).show();
                                }
                            }
                        });
					}
				} else {
					// Show File icon, Get file path and download area progress
                    if (message.endsWith("pdf"))
                        holder.ivFileTypeF.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_pdf));
                    else if (message.endsWith("doc") || message.endsWith("docx"))
                        holder.ivFileTypeF.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_document));
                    else if (message.endsWith("ppt") || message.endsWith("pptx"))
                        holder.ivFileTypeF.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_powerpoint));
                    else if (message.endsWith("xls") || message.endsWith("xlsx"))
                        holder.ivFileTypeF.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_excel));
                    else
                        holder.ivFileTypeF.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_pdf));

					if (ControlContainsKey(temp_msg_id)) {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id found");
						holder.itemFileProgressF.setVisibility(View.VISIBLE);
						int value = getProgressValue(temp_msg_id);
						holder.itemFileProgressF.setProgress(value);
						holder.tvFileProgressF.setText(String.valueOf(value));
						if (value == 100) {
							holder.tvFileProgressF.setVisibility(View.GONE);
						} else {
							holder.tvFileProgressF.setVisibility(View.VISIBLE);
						}
					} else {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id not found");
						holder.tvFileProgressF.setVisibility(View.GONE);
						holder.itemFileProgressF.setVisibility(View.GONE);
					}
					holder.tvMessageF.setVisibility(View.GONE);
					holder.tvFileNameF.setVisibility(View.VISIBLE);
					try
					{
						String path = resolveInDirectory(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_in", message);
						File f = new File(path);
						fileName = f.getName().split("-")[1];
						if (fileName.length() > 10) {
							fileName = fileName.substring(0, 10)+"...";
						}
						String fsize = Utils.fileSize(f.length());
						fileName += "\n"+fsize;
						holder.tvFileNameF.setText(fileName);
					}
					catch (Exception e)
					{
						try
						{
							String path = resolveInDirectory(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_in", message);
							fileName = new File(path).getName();
							holder.tvFileNameF.setText(fileName);

						}
						catch (Exception e1)
						{
							holder.tvFileNameF.setVisibility(View.GONE);
						}
					}
                    holder.llNormalTimeF.setVisibility(View.GONE);
                    holder.llImageTimeF.setVisibility(View.GONE);
                    holder.llSoundTimeF.setVisibility(View.GONE);
                    holder.llFileTimeF.setVisibility(View.VISIBLE);
					AppLog.Log(TAG, "onBindViewHolder", "Friend File Message:: " + message);
					localPath = resolveInDirectory(FILE_PATH_IN, message);
					if (new File(localPath).exists() && download_status == 2) {
					    AppLog.Log(TAG, "onBindViewHolder", "************  File Exists");
                        holder.btnPauseF.setVisibility(View.GONE);
                        holder.btnPlayF.setVisibility(View.GONE);
                        holder.pBarF.setVisibility(View.GONE);
                        holder.itemProgressF.setVisibility(View.GONE);
                        holder.iv_download_f.setVisibility(View.GONE);
						holder.itemFileProgressF.setVisibility(View.GONE);
						intent2 = new Intent("message_progress");
						intent2.putExtra("progressCount", 100);
						intent2.putExtra("holderPosition", holderPosition);
						intent2.putExtra("temp_msg_id", temp_msg_id);
						intent2.putExtra("msg_id", msg_id);

						if (ControlContainsKey(temp_msg_id)) {
							int value = getProgressValue(temp_msg_id);
							if (value != 100) {
								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
							}
						}

                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                File f = new File(resolveInDirectory(FILE_PATH_IN, message));
                                if (f.exists()) {
	                                    try {
	                                        try {
		                                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
		                                        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString());
		                                        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		                                        myIntent.setDataAndType(Uri.fromFile(f), mimetype);
	                                            mainActivity.startActivity(myIntent);
	                                        } catch (Exception e) {
	                                            e.getMessage();
	                                            showNoActivityError();
	                                        }
	                                    } catch (ActivityNotFoundException e) {
	                                    	showNoActivityError();
	                                    }
                                } else {
                                    Toast.makeText(context,mainActivity.getResources().getString(R.string.error_general),Toast.LENGTH_LONG).show();

                                }
                            }
                        });
                    } else {
        				if (download_status == 0) {
		        			if (file_pref.equals(DownloadFileEnums.NONE)) {
		        				holder.itemProgressF.setVisibility(View.VISIBLE);
		        				holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showEnableDownloadSettingToast(mainActivity);
									}
								});
							} else if (file_pref.equals(DownloadFileEnums.WIFI) && Connectivity.isConnectedMobile(mainActivity)) {
								holder.itemProgressF.setVisibility(View.VISIBLE);
								holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startDownloadFileService(holder,messages,holderPosition,message,context, RealmControl());
									}
								});
							} else {
		        				startDownloadFileService(holder,messages,holderPosition,message,context, RealmControl());
                            }
	        			} else if (download_status == 99) {
							holder.itemFileProgressF.setVisibility(View.VISIBLE);
							holder.iv_download_f.setVisibility(View.GONE);
							holder.itemProgressF.setVisibility(View.GONE);
							holder.iv_download_f.setImageResource(R.drawable.error);
							holder.itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startDownloadFileService(holder,messages,holderPosition,message,context, RealmControl());
								}
							});
							holder.itemFileProgressF.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startDownloadFileService(holder,messages,holderPosition,message,context, RealmControl());
								}
							});

						} else if (download_status == 1) {
		        			if (holder.itemFileProgressF.getProgress() == 0) {
		        				holder.itemFileProgressF.setVisibility(View.VISIBLE);
		        				holder.itemFileProgressF.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startDownloadSoundService(context,holderPosition,holderPosition,message, RealmControl());
									}
								});
							}
		        		} else {
		        			holder.itemFileProgressF.setVisibility(View.GONE);
			        		intent2 = new Intent("message_progress");
							intent2.putExtra("progressCount", 100);
							intent2.putExtra("holderPosition", holderPosition);
							intent2.putExtra("temp_msg_id", temp_msg_id);
							intent2.putExtra("msg_id", msg_id);

		                    if (ControlContainsKey(temp_msg_id)) {
			        			int value = getProgressValue(temp_msg_id);
			        			if (value != 100) {
			        				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
			        			}
			        		}
			        	}
                    }
				}

			break;
		}
	}
}
