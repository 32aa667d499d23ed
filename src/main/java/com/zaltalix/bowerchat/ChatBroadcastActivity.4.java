package com.zaltalix.bowerchat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.zaltalix.bowerchat.adapter.ChatAdapterBroadcastRecycler;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.LocationHelper;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.TwoIntValue;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.utils.VideoRequestHandler;
import com.zaltalix.bowerchat.xmpp.XmppManager;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import io.realm.Realm;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class ChatBroadcastActivity extends AppCompatActivity implements View.OnClickListener, LocationHelper.MyLocationListener{

	XmppManager xmppManager;
	XMPPConnection connection;

	DialogPlus dialogAttachment;

	public UserDetail myDetail;
	public UserDetail friendDetail;

	private RecyclerView lvChat;

	private ChatAdapterBroadcastRecycler mChatAdapter;

	private boolean loading;
	List<Message> messages;
	List<Message> addMessages;
	List<Message> tempMessages;
	public Realm realm;

	MyApplication myApp;
	int REQUEST_AUDIO_PERMISSION = 18;
	VideoRequestHandler videoRequestHandler;
	public int offset = 0;
	int scrollTo = -1;
	private LocationHelper mLocationHelper;

	private void loadAndSetChatDataForScroll(Realm rea) {

		// The query limit covers every loaded page, not just the next one. With limit 20 and
		// offset 40 the query asks for 60 rows.
		String limitString= String.valueOf(limit+offset);

		try {
			messages = RealmAdapter.getMessagesForScroll(myDetail.getUserId(), friendDetail.getUserId(),friendDetail.isGroup()?2:1, limitString, rea);
		} catch (Exception e) {
			messages = new ArrayList<>();
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.error_general), Toast.LENGTH_LONG).show();
		}

		// Adapter and scroll changes must run on the UI thread, since this may be called from a
		// background thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					mChatAdapter = new ChatAdapterBroadcastRecycler(ChatBroadcastActivity.this, messages, myDetail, friendDetail, getApplication(), videoRequestHandler);
					lvChat.setAdapter(mChatAdapter);
					// -1 means no target message, so it opens at the newest item.
					if (scrollTo == -1) {
						lvChat.scrollToPosition(mChatAdapter.getItemCount() - 1);
					} else {
						try {
							// Lands two rows past the target so it is not left at the very top
							// edge, falling back to the target itself near the end. For example,
							// with scrollTo 10 and 60 items it scrolls to 12.
							if (scrollTo + 2 < mChatAdapter.getItemCount()) {
								lvChat.scrollToPosition(scrollTo + 2);
							} else {
								lvChat.scrollToPosition(scrollTo);
							}

						} catch (Exception e) {
							lvChat.scrollToPosition(mChatAdapter.getItemCount() - 1);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


	}

	private boolean loadingFinished = false;

	private void loadMoreChatData(Realm rea) {

		AppLog.Log(TAG,"loadMoreChatData",offset+"");

		String limitString= String.valueOf(limit+offset);
		addMessages = new ArrayList<>();
		try {
			addMessages = RealmAdapter.getMessages(myDetail.getUserId(), friendDetail.getUserId(),friendDetail.isGroup() ?2:1, limitString,rea);
		} catch (Exception e) {
			addMessages = new ArrayList<>();
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.error_general), Toast.LENGTH_LONG).show();
		}
		// Once this is set, later UI runs skip addMore and leave loading unchanged.
		if(addMessages.size()==0)loadingFinished=true;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					if(!loadingFinished)
					{mChatAdapter.addMore(addMessages);
						loading = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


			}
		});
	}
	/**
	 * Releases the LocalBroadcastManager receivers so they stop receiving broadcasts.
	 */
	private void unregisterReceivers() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageProgess);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageError);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageWriting);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleXmppLastSeen);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageInsert);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelete);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleUnreadMessage);
	}

	/**
	 * Action names must match the ones senders use; "message_update" is sent from sendMessage.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter("message_update");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageDelivery, filter);

		IntentFilter filter1 = new IntentFilter("message_progress");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageProgess, filter1);

		IntentFilter filter2 = new IntentFilter("message_error");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageError, filter2);

		IntentFilter filter3 = new IntentFilter("message_writing");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageWriting, filter3);

		IntentFilter filter4 = new IntentFilter("xmpp_last_seen");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleXmppLastSeen, filter4);

		IntentFilter filter5 = new IntentFilter("message_insert");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageInsert, filter5);

		IntentFilter filter6 = new IntentFilter("message_delete");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageDelete, filter6);

		IntentFilter filter7 = new IntentFilter("unread_message");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleUnreadMessage, filter7);

	}


	public static   int limit = 20;
	private final String TAG = ChatBroadcastActivity.class.getSimpleName();



	private void findMessageLoadChatDataAndScroll(Realm realm, int localMsgId) {

		TwoIntValue result = RealmAdapter.findMessagePositionInChat(myDetail.getUserId(), friendDetail.getUserId(), friendDetail.isGroup() ? 2 : 1, realm, localMsgId);

		scrollTo = result.getScrollToOriginal();
		int forOffset = result.getForFindingOffset();
		// Sets the window so the found message is inside it. forOffset 3 gives offset 60, so the
		// next load asks for 80 rows.
		offset = limit * forOffset;
	}

	private void loadAndSetChatData(Realm rea) {
		messages = null;

		String s1 = " limit " + (limit + offset);
		String limitString= String.valueOf(limit+offset);

		try {
			messages = RealmAdapter.getMessages(myDetail.getUserId(), friendDetail.getUserId(), 2, limitString,rea);
			// An empty result keeps the last non-empty list in place of a blank chat. If nothing
			// has loaded yet, messages stays null and is replaced with an empty list below.
			if (messages.size() != 0) {
				tempMessages = messages;
			} else messages = tempMessages;
		} catch (Exception e) {

			e.printStackTrace();
			Toast.makeText(this, getString(R.string.error_general), Toast.LENGTH_LONG).show();
		}


		if (messages == null) {
			messages=new ArrayList<>();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mChatAdapter = new ChatAdapterBroadcastRecycler(ChatBroadcastActivity.this, messages, myDetail, friendDetail, getApplication(), videoRequestHandler);

					lvChat.setAdapter(mChatAdapter);


					lvChat.scrollToPosition(lvChat.getAdapter().getItemCount() - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


	}

	private void sendMessage(final MessageModel message, final int temp_msg_id) {
		//Send Message To Server
		String emoj = message.getMessage();
		try {
			// URLEncoder turns spaces into '+'. They are rewritten to %20, so "a b" becomes
			// "a%20b". If encoding fails, the raw text is sent.
			emoj = URLEncoder.encode(emoj, "UTF-8").replaceAll("\\+","%20");


		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		AppLog.Log(TAG,"sendMessage",emoj);
		emoj = emoj.replace("'","");
		final MessageModel fMessage = message;
		AHttpRequest request = new AHttpRequest(this, new RequestCallback() {
			@Override
			public void onReqestComplete(AHttpResponse response) {
				final MessageModel message = response.getSendMessage();
				AppLog.Log(TAG,"onReqestComplete","chatbroadcast friend id "+message.getFriendId());
				// Carries the local id onto the server's copy so updateServerMessageId can match
				// the stored row.
				message.setId(fMessage.getId());
				message.setIsBroadcastMessage("true");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {


						Realm bgRealm = Realm.getDefaultInstance();
						final int updateId = RealmAdapter.updateServerMessageId(message, bgRealm,ChatBroadcastActivity.this);
						if(bgRealm != null && !bgRealm.isClosed())
							bgRealm.close();

						// A positive id means the local row now has its server id. The
						// message_update broadcast lets mHandleMessageDelivery swap temp_msg_id
						// for msg_id.
						if(updateId > 0){

							AppLog.Log(TAG,"onReqestComplete","**************Message Real Id Update Success, Status 1");
							Intent intent = new Intent("message_update");
							intent.putExtra("temp_msg_id", temp_msg_id);
							intent.putExtra("msg_id", message.getMessageId());
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						}else{

							AppLog.Log(TAG,"onReqestComplete","******************Message Real Id  Update UnSucess");
						}
					}
				});
			}

			@Override
			public void onReqestError() {
				Toast.makeText(ChatBroadcastActivity.this, getString(R.string.error_general), Toast.LENGTH_LONG).show();
			}
		});
		// A chat counts as a broadcast list when its image contains "broadcast". One HTTP request
		// then goes to each member except the sender, matched by phone number, and each is sent as
		// a non-group message.
		if (friendDetail.getImage().contains("broadcast"))
			for (UserDetail detail : RealmAdapter.getBroadcastMembers(friendDetail.getUserId(),realm)) {
				if (!(myDetail.getPhoneNo().equals(detail.getPhoneNo()))) {
					message.setFriendId(detail.getUserId());
					request.sendMessage("" + message.getUserID(), "" + message.getFriendId(), emoj, "" + message.getMessageType() ,false, temp_msg_id);
				}
			}
			else
			request.sendMessage("" + message.getUserID(), "" + message.getFriendId(), emoj, "" + message.getMessageType() , friendDetail.isGroup(), temp_msg_id);


		//Send To Server End
		if(myApp==null){
			myApp = (MyApplication) getApplication();
			xmppManager = myApp.getXmppManager();
		}

		if(xmppManager == null){
			xmppManager = myApp.getXmppManager();
			connection = xmppManager.returnConnection();
		}
		if(connection== null){connection = xmppManager.returnConnection();}
		// XMPP delivery happens only on an authenticated connection. Otherwise the manager is
		// rebuilt on a background thread, and this message goes out only by the HTTP request
		// above.
		if(connection.isConnected() && connection.isAuthenticated()) {

			String encoded = message.getMessage();


			try {
				encoded = URLEncoder.encode(message.getMessage(), "UTF-8").replaceAll("\\+","%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				// This changes the caller's MessageModel: its text becomes the encoded form and
				// its friend id ends as the last member sent to.
				message.setMessage(encoded);
				message.setRoute("message");
				if (friendDetail.getImage().contains("broadcast"))
					for (UserDetail detail : RealmAdapter.getBroadcastMembers(friendDetail.getUserId(),realm)) {
						if (!(myDetail.getPhoneNo().equals(detail.getPhoneNo()))) {
							// Three cases. An admin sending on an admin-only list reaches every
							// member. Another member on such a list reaches only the admin. Any
							// other list reaches every member.
							if (friendDetail.getCannotSendMessage() == 0 && friendDetail.getCanSendToAdmin() == 1 && friendDetail.getAdminID() == myDetail.getUserId()) {
								// The display name is "<list name>@<sender name>", so recipients
								// can see both the list and the sender.
								message.setDisplayNane(friendDetail.getName()+"@"+myDetail.getName());
								message.setFriendId(detail.getUserId());
								// Recipient address is the member's phone number at the configured
								// XMPP server.
								xmppManager.sendMessage(message, myDetail, temp_msg_id, detail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server),friendDetail);
							} else if (friendDetail.getCannotSendMessage() == 0 && friendDetail.getCanSendToAdmin() == 1 ) {
								// only the admin receives messages from other members
								if (friendDetail.getAdminID() == detail.getUserId()) {
									message.setDisplayNane(friendDetail.getName()+"@"+myDetail.getName());
									message.setFriendId(detail.getUserId());
									xmppManager.sendMessage(message, myDetail, temp_msg_id, detail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server),friendDetail);
								}
							}else {
								message.setDisplayNane(friendDetail.getName()+"@"+myDetail.getName());
								message.setFriendId(detail.getUserId());
								xmppManager.sendMessage(message, myDetail, temp_msg_id, detail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server),friendDetail);
							}
						}
					}


			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}else{

			new Thread(new Runnable() {
				@Override
				public void run() {
					myApp.setXmppManagerNull();
					xmppManager = myApp.getXmppManager();
				}
			}).start();

		}

		try {

			// Keeps the newest message in view after sending. A missing adapter is caught here.
			lvChat.scrollToPosition(lvChat.getAdapter().getItemCount() - 1);


		}catch (Exception ex){ex.printStackTrace();}

	}


	/**
	 * Returns true only when permission is already granted. Otherwise it starts a request, returns
	 * false, and the answer arrives in onRequestPermissionsResult with REQUEST_PERMISSION.
	 */
	private boolean checkLocationPermission() {
		boolean has = false;
		if (ContextCompat.checkSelfPermission(
				this, android.Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
		} else has = true;

		return has;
	}

	int REQUEST_PERMISSION = 10;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

			// Each result is handled separately. A denial with no rationale to show means the
			// system will not ask again, so the dialog sends the user to the app's settings page.
			if (requestCode == REQUEST_PERMISSION) {
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int grantResult = grantResults[i];
					if (grantResult == PackageManager.PERMISSION_DENIED) {
						boolean showRationale = shouldShowRequestPermissionRationale(permission);
						if (!showRationale) {
							AlertDialog.Builder a = new AlertDialog.Builder(this);
							a.setCancelable(true);
							a.setMessage(getResources().getString(R.string.permission_location_text));
							a.setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", getPackageName(), null);
									intent.setData(uri);
									startActivity(intent);
								}
							});
							AlertDialog dialog = a.create();
							dialog.show();
							Button bq = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
							bq.setTextColor(getResources().getColor(android.R.color.white));
							bq.setBackgroundColor(getResources().getColor(R.color.primary));
						}

					}else {
						// A granted location permission starts updates right away, with this
						// activity as the listener.
						mLocationHelper = new LocationHelper(this);
						mLocationHelper.startLocationUpdates(this);
					}
				}
			}else if (requestCode == REQUEST_AUDIO_PERMISSION) {
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				int grantResult = grantResults[i];
				if (grantResult == PackageManager.PERMISSION_DENIED) {
					boolean showRationale = shouldShowRequestPermissionRationale(permission);
					if (!showRationale) {
						AlertDialog.Builder a = new AlertDialog.Builder(this);
						a.setCancelable(true);
						a.setMessage(getResources().getString(R.string.permission_audio_text));
						a.setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
							}
						});
						AlertDialog dialog = a.create();
						dialog.show();
						Button bq = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
						bq.setTextColor(getResources().getColor(android.R.color.white));
						bq.setBackgroundColor(getResources().getColor(R.color.primary));
					}

				}
			}
		}
	}

	private void showChatMenuDialog() {

		try {
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		float actionBarHeight = 0;
		try {
			TypedValue tv = new TypedValue();
			if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

			}
		} catch (Exception ex) {
			ex.getMessage();
		}

		// Top margin equals the action bar height so the menu opens just below it. It is 0 if the
		// theme does not resolve actionBarSize.
		int height = Math.round(actionBarHeight);


		dialogAttachment = DialogPlus.newDialog(ChatBroadcastActivity.this)
				.setContentHolder(new ViewHolder(R.layout.dialog_chat_menu))
				.setMargin(0, height, 0, 0)
				.setGravity(Gravity.TOP)
				.setExpanded(false)
				.create();

		dialogAttachment.findViewById(R.id.tv_camera_chat_menu).setOnClickListener(this);
		dialogAttachment.findViewById(R.id.tv_gellary_chat_menu).setOnClickListener(this);
		dialogAttachment.findViewById(R.id.tv_vodeo_chat_menu).setOnClickListener(this);
		dialogAttachment.findViewById(R.id.tv_location_chat_menu).setOnClickListener(this);
		dialogAttachment.findViewById(R.id.tv_contact_chat_menu).setOnClickListener(this);
		dialogAttachment.findViewById(R.id.tv_file_chat_menu).setOnClickListener(this);


		dialogAttachment.show();
	}


	/**
	 * Any "unread_message" broadcast refreshes the unread count, whatever the intent carries.
	 */
	private final BroadcastReceiver mHandleUnreadMessage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setUnreadMessages();
		}
	};

}
