/*
 * Runs as a sticky background service that listens for incoming XMPP stanzas on the application's
 * shared connection and turns them into database changes, notifications and in-app local
 * broadcasts. A start command creates a MsgListener thread, which starts a second thread that
 * registers one synchronous stanza listener. For each stanza, the first extension element carries
 * a "route" plus fields that select a personal or group message, a typing signal, a delivered/seen
 * status update, a message deletion or an online/offline change. Messages are stored through
 * RealmAdapter and acknowledged back to the sender with an "updateStatus" stanza, and they may
 * raise a notification through generateNotification. Each stanza gets its own Realm instance,
 * which is closed when handling ends.
 */
package com.zaltalix.bowerchat.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltalix.bowerchat.ChatlistActivity;
import com.zaltalix.bowerchat.MyApplication;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyMediaScannerConnectionClient;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.xmpp.XmppManager;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class ChatService extends Service {
	public static final String ROSTER_CHG_BRODCAST_INTENT_FILTER = "RosterUpdated";
	public static final String CHATMSG_BFILTER = "NewChatMsg";
	public static final String CHATMSG_BFILTER_MSGFRM = "newChatMsgFrm";
	public static final String CHATMSG_BFILTER_MSGTXT = "newChatMsgTxt";
	public static final String CHATLIST_BFILTER = "NewChatList";
	/**
	 * Every message notification is posted with this one id, so a new notification replaces the
	 * previous one in the shade instead of stacking.
	 */
	public static final int NOTIFICATION_ID=101;
	/**
	 * Created once in onStartCommand. The registration thread resets it to null when no
	 * XmppManager is available or setup throws, so a later start command builds and starts a fresh
	 * listener.
	 */
	private MsgListener msgListener;
	/**
	 * Received-media folders. For a deleteMessage stanza, the stored message text is used as a
	 * file name and looked up in these folders in the order images, sound, video, files.
	 */
	private static final String VIDEO_PATH = Environment
			.getExternalStorageDirectory().getAbsoluteFile() + File.separator
			+ "BowerChat" + File.separator + "bower_video_in" + File.separator;
	private static final String IMAGE_PATH_IN = Environment
			.getExternalStorageDirectory().getAbsoluteFile() + File.separator
			+ "BowerChat" + File.separator + "bower_images_in"
			+ File.separator;
	private static final String FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsoluteFile() + File.separator
			+ "BowerChat" + File.separator + "bower_files_in" + File.separator;
	private static final String SOUND_PATH = Environment
			.getExternalStorageDirectory().getAbsoluteFile() + File.separator
			+ "BowerChat" + File.separator + "bower_sound" + File.separator;
	/**
	 * Checked by onDestroy before it stops the listener thread and clears the flag.
	 */
	private Boolean isRunnning = false;
	private static final String TAG = ChatService.class.getSimpleName();
	private XmlPullParser jsonXml;
	private JSONObject jsonObject;
	private ArrayList<String> chatBuddyList = new ArrayList<String>();
	UserDetail myDetail;
	MediaPlayer mp;
	/**
	 * When true, generateNotification applies builder defaults instead of the resolved sound URI.
	 * It starts out false.
	 */
	private boolean defaultRingTone = false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.Log(TAG, "onCreate", "on created");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLog.Log(
				TAG,
				"onStartCommand",
				"ChatService *************************************************** STARTED*******************");
		// The null check keeps repeated start commands from registering a second stanza listener
		// on the same connection, which would make every stanza be handled twice.
		if (msgListener == null) {
			msgListener = new MsgListener();
			msgListener.start();
		}
		// START_STICKY asks the system to recreate the service after it is killed. The restart may
		// deliver a null intent, which this method never reads.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isRunnning) {
			msgListener.stop();
			AppLog.Log(TAG, "onDestroy", "on destroyed");
			isRunnning = false;

		}
	}

	/**
	 * The thread's run only starts another thread that registers the stanza listener, and then run
	 * ends. Stanza handling itself happens in the Smack callback, not on this thread.
	 */
	class MsgListener extends Thread {
		XMPPConnection connection;
		XmppManager xmppManager;
		PacketFilter filter;
		String msgFrm, msgRec;
		Date date;
		ContentValues contentValues;
		MyApplication myApp;

		@Override
		public void run() {
			myApp = (MyApplication) getApplication();
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {

						// The XmppManager is fetched from the application object. When it is
						// missing, no listener is registered and the service stays idle until the
						// next start command.
						xmppManager = myApp.getXmppManager();
						if (xmppManager != null) {

							connection = xmppManager.returnConnection();
							// The listener is registered with a null filter, so every incoming
							// stanza reaches this callback. Smack runs synchronous listeners one
							// stanza at a time, in arrival order.
							connection.addSyncStanzaListener(new StanzaListener() {
								@Override
								public void processPacket(final Stanza packet) throws SmackException.NotConnectedException {
									AppLog.Log(TAG, "run", "new any type message received");
									boolean isMessageInsertedBefore;
									isMessageInsertedBefore = false;

									// One Realm instance per stanza. All database calls below
									// share it, and the finally block closes it whatever path the
									// handling takes.
									Realm realm = Realm.getDefaultInstance();
									try {

									final MyPreference pref = new MyPreference(getApplicationContext());
									final UserDetail myDetail = pref.getDetail();
									String xml = packet.toXML().toString();
									AppLog.Log(TAG, "run", "new xml received " + xml);
									// The unread_message broadcast goes out for every stanza
									// before any parsing, so receivers get it even for blocked
									// senders, error stanzas or stanzas whose parsing throws.
									final Intent intent = new Intent("unread_message");
									LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
									// This line requires the first extension to be a
									// DefaultExtensionElement. A stanza without one throws here,
									// and the finally block still closes the Realm.
									final DefaultExtensionElement ext = (DefaultExtensionElement) packet.getExtensions().get(0);
									final XMPPError error = packet.getError();
									// fromID must be decimal text. Integer.valueOf throws
									// NumberFormatException on null or non-numeric values.
									int userid = Integer.valueOf(ext.getValue("fromID"));
									// Stanzas from a blocked sender are dropped after the unread
									// broadcast: nothing is stored, acknowledged or rebroadcast.
									if(!RealmAdapter.isUserBlocked(userid, realm)) {
										// who defaults to 1 and is read from the stanza only for
										// the "message" route. A stanza that carries an error
										// skips all handling below.
										int who = 1;
										if (error == null) {
											String route = ext.getValue("route");
											// route must be present, because equals on a null
											// route throws NullPointerException.
											if (route.equals("message")) {
												who = Integer.valueOf(ext
														.getValue("who"));
											}
											switch (route) {

												case "message":

													// who 1 is a personal chat and who 2 is a group. Any
													// other value stores and acknowledges nothing, but
													// the message_insert broadcast after the switch is
													// still sent.
													switch (who) {

														case 1:
															//personal message
															String tempMessage = null;
															// The acknowledgement goes to this JID, built as the
															// sender's phone field, then "@", then the server
															// name from resources.
															String buddyJID = ext.getValue("phone") + "@" + getResources()
																	.getString(R.string.xmpp_server);
															MessageModel messageReceived = new MessageModel();
															try {
																// The Java platform always supports UTF-8, so the
																// catch is not reached in practice. Malformed
																// percent escapes raise IllegalArgumentException
																// instead, which this catch does not handle.
																messageReceived.setMessage(URLDecoder.decode(ext.getValue("message"), "UTF-8"));
															} catch (UnsupportedEncodingException ex) {
																ex.printStackTrace();
															}
															messageReceived.setTempMsgID(Integer.valueOf(ext.getValue("temp_msg_id")));
															messageReceived.setMessageType(Integer.valueOf(ext.getValue("str_type")));
															messageReceived.setUserID(Integer.valueOf(ext.getValue("fromID")));
															messageReceived.setFriendId(Integer.valueOf(ext.getValue("friend_id")));
															messageReceived.setTime(Utils.convertDateIntoMilli(ext.getValue("time")));
															messageReceived.setDisplayNane(ext.getValue("name"));
															messageReceived.setWho(1);

															AppLog.Log(TAG, "run", "MESSAGE ::" + messageReceived.getMessage());
															try {
																// The display name is stored raw first and then
																// replaced by its URL-decoded form.
																messageReceived.setDisplayNane(URLDecoder.decode(messageReceived
																		.getDisplayName(), "UTF-8"));
															} catch (UnsupportedEncodingException e) {
																e.printStackTrace();
															}
															// Builds the notification text from the message
															// type. Types -1 and 1 show the text itself. Type 6
															// shows only the first comma-separated field, so
															// "Bob,123" from Ann becomes "Ann: <contact label> :
															// Bob". Media types show a fixed label. Unknown
															// types leave the text null.
															switch (messageReceived.getMessageType()) {
																case -1:
																	tempMessage = messageReceived.getDisplayName()+": "+messageReceived.getMessage();
																	break;
																case 1:
																	tempMessage = messageReceived.getDisplayName()+": "+messageReceived.getMessage();
																	break;
																case 6:
																	tempMessage = messageReceived.getDisplayName()+": "+getResources().getString(R.string.last_message_contact)+" : "+messageReceived.getMessage().split(",")[0];
																	break;
																case 2:
																	tempMessage = messageReceived.getDisplayName()+": "+getResources().getString(R.string.last_message_image);
																	break;
																case 3:
																	tempMessage = messageReceived.getDisplayName()+": "+getResources().getString(R.string.last_message_video);
																	break;
																case 7:
																	tempMessage = messageReceived.getDisplayName()+": "+getResources().getString(R.string.last_message_sound);
																	break;
																case 4:
																	tempMessage = messageReceived.getDisplayName()+": "+getResources().getString(R.string.last_message_location);
																	break;
																case 8:
																	tempMessage = messageReceived.getDisplayName()+": "+getResources().getString(R.string.text_file);
																	break;
																default:
																	break;
															}
															if(packet != null&&who!=-99) {
																Realm newrealm = Realm.getDefaultInstance();
																// This check runs before insertMessage further down,
																// so its result reflects only earlier stanzas. It
																// also decides the playRing extra of the
																// message_insert broadcast.
																isMessageInsertedBefore =
																		RealmAdapter.isMessageInsertedBefore(messageReceived, realm);
																if(newrealm!=null&&!newrealm.isClosed())newrealm.close();
																if(!isMessageInsertedBefore&&!RealmAdapter.isChatMuted(who,messageReceived.getUserID(),realm)) {
																	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
																	// current_chat_user_id holds the chat that is
																	// currently open, and 0 means none. With chat 42
																	// open, a message from user 42 is stored but raises
																	// no notification.
																	int user_id = prefs.getInt("current_chat_user_id", 0);
																	if(user_id!=messageReceived.getUserID()){
																		generateNotification(tempMessage,messageReceived.getUserID(),0,realm);
																	}
																}
															}

															// The sender is created locally before the message
															// is inserted, so a first message from an unknown
															// user still has a user record.
															insertIfUSerNotExits(ext, messageReceived.getMessage(), realm);
															// A returned id of 0 means nothing was inserted, and
															// the conversation's last-message pointer is left
															// unchanged.
															int receiveMessageID = RealmAdapter.insertMessage(messageReceived, realm);
															if (receiveMessageID != 0) {
																// The conversation key is the other party. With an
																// own id of 7, fromID 7 and friend_id 42 give 42,
																// and fromID 42 and friend_id 7 also give 42.
																int userUpdateId = RealmAdapter.updateLastMessageId(receiveMessageID,
																		myDetail.getUserId() == messageReceived.getUserID() ? messageReceived
																				.getFriendId() : messageReceived.getUserID(), false, realm);
																if (userUpdateId > 0) {
																	AppLog.Log(TAG, "run", "User Update Success");
																} else {
																	AppLog.Log(TAG, "run", "User Update UnSucess");
																}
															}

															//send delivered status back to sender
															MessageModel sendMessageReceived = new MessageModel();
															// The acknowledgement reuses the sender's
															// temp_msg_id as its message id, with status 2 and
															// route updateStatus, so the sender can match it to
															// its own pending message.
															sendMessageReceived.setMessageId(Integer.valueOf(ext
																	.getValue("temp_msg_id")));
															sendMessageReceived.setFriendId(Integer.valueOf(ext
																	.getValue("friend_id")));
															sendMessageReceived
																	.setTime(String.valueOf(new Date().getTime()));
															sendMessageReceived.setWho(Integer.valueOf(ext
																	.getValue("who")));
															sendMessageReceived.setMessageStatus(2);
															sendMessageReceived.setRoute("updateStatus");

															// A failed send is only logged. The message stays
															// stored, and no retry is scheduled.
															try {
																xmppManager.sendMessage(sendMessageReceived, myDetail, Integer
																				.valueOf(ext.getValue("temp_msg_id")), buddyJID,
																		null);
															} catch (XMPPException e) {
																e.printStackTrace();

															}
															break;
														case 2:
															//group message
															MessageModel receivedGroupMessage = new MessageModel();
															try {
																receivedGroupMessage.setMessage(URLDecoder.decode(ext.getValue("message"), "UTF-8"));
																// In group stanzas, senderName carries the person
																// and name carries the group title, which is decoded
																// separately below.
																receivedGroupMessage.setDisplayNane(URLDecoder.decode(ext.getValue("senderName"), "UTF-8"));
															}catch(UnsupportedEncodingException ex){
																ex.printStackTrace();
															}
															receivedGroupMessage.setTempMsgID(Integer.valueOf(ext.getValue("temp_msg_id")));
															receivedGroupMessage.setMessageType(Integer.valueOf(ext.getValue("str_type")));
															receivedGroupMessage.setUserID(Integer.valueOf(ext.getValue("fromID")));
															receivedGroupMessage.setFriendId(Integer.valueOf(ext.getValue("friend_id")));
															receivedGroupMessage.setTime(Utils.convertDateIntoMilli(ext.getValue("time")));
															receivedGroupMessage.setSenderUserId(ext.getValue("senderUserId"));
															receivedGroupMessage.setWho(2);

															String tempMessageGroup = null;
															AppLog.Log(TAG, "run", "MESSAGE ::" + receivedGroupMessage.getMessage());
															String groupName = "";
															try {
																groupName = URLDecoder.decode(ext.getValue("name"), "UTF-8");
															}catch(UnsupportedEncodingException ex){
																ex.printStackTrace();
															}
															// The same mapping as in personal chats, with the
															// text prefixed as sender@group. For example, an
															// image from Ann in Friends reads "Ann@Friends:
															// <image label>". The contact case uses a space
															// instead of a colon after the group.
															switch (receivedGroupMessage.getMessageType()) {
																case -1:
																	tempMessageGroup = receivedGroupMessage.getDisplayName()+"@"+groupName+": "+receivedGroupMessage.getMessage();
																	break;
																case 1:
																	tempMessageGroup = receivedGroupMessage.getDisplayName()+"@"+groupName+": "+receivedGroupMessage.getMessage();
																	break;
																case 2:
																	tempMessageGroup = receivedGroupMessage.getDisplayName()+"@"+groupName+": "+getResources().getString(R.string.last_message_image);
																	break;
																case 3:
																	tempMessageGroup = receivedGroupMessage.getDisplayName()+"@"+groupName+": "+getResources().getString(R.string.last_message_video);
																	break;
																case 7:
																	tempMessageGroup = receivedGroupMessage.getDisplayName()+"@"+groupName+": "+getResources().getString(R.string.last_message_sound);
																	break;
																case 4:
																	tempMessageGroup = receivedGroupMessage.getDisplayName()+"@"+groupName+": "+getResources().getString(R.string.last_message_location);
																	break;
																case 8:
																	tempMessageGroup = receivedGroupMessage.getDisplayName()+"@"+groupName+": "+getResources().getString(R.string.text_file);
																	break;
																case 6:
																	tempMessageGroup = receivedGroupMessage.getDisplayName()+"@"+groupName+" "+getResources().getString(R.string.last_message_contact)+" : "+receivedGroupMessage.getMessage().split(",")[0];
																	break;
																default:
																	break;
															}
															// The mute and open-chat checks use friend_id, which
															// is the group id here, so an open group suppresses
															// notifications from all of its members.
															if(receivedGroupMessage.getMessage()!=null&&who!=-99){
																Realm newrealm = Realm.getDefaultInstance();
																isMessageInsertedBefore =
																		RealmAdapter.isMessageInsertedBefore(receivedGroupMessage, realm);
																if(newrealm!=null&&!newrealm.isClosed())newrealm.close();
																if(!isMessageInsertedBefore&&!RealmAdapter.isChatMuted(who,receivedGroupMessage.getFriendId(),realm)) {

																	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
																	int user_id = prefs.getInt("current_chat_user_id", 0);
																	if(user_id!=receivedGroupMessage.getFriendId()){
																		generateNotification(tempMessageGroup,0,receivedGroupMessage.getFriendId(),realm);
																	}
																}
															}

															int receiveMessageIDG = 0;
															// The insert is wrapped in its own try block. A
															// failure leaves the id at 0, which skips the
															// last-message update but still sends the
															// acknowledgement.
															try {
																// The stanza's senderUserId is overwritten with
																// fromID before storing, so the stored sender always
																// comes from fromID.
																receivedGroupMessage.setSenderUserId(String.valueOf(receivedGroupMessage.getUserID()));
																receiveMessageIDG = RealmAdapter.insertMessage(receivedGroupMessage, realm);
															} catch (Exception e) {
																e.printStackTrace();

															}
															if (receiveMessageIDG > 0) {
																try {
																	AppLog.Log(TAG, "run", " && who:: 2 " + String.valueOf(myDetail
																			.getUserId() == receivedGroupMessage
																			.getUserID() ? receivedGroupMessage.getUserID()
																			: receivedGroupMessage.getFriendId()));
																	// The group's last-message pointer is keyed on the
																	// group id with the group flag set. Only a result of
																	// exactly 1 is logged as success, unlike the
																	// personal branch, which accepts any positive
																	// result.
																	int userUpdateIdG = RealmAdapter.updateLastMessageId(receiveMessageIDG,
																			receivedGroupMessage.getFriendId(), true, realm);
																	if (userUpdateIdG == 1) {
																		AppLog.Log(TAG, "run", "User Update Success");
																	} else {
																		AppLog.Log(TAG, "run", "User Update UnSucess");
																	}
																}catch (Exception e){
																	e.printStackTrace();
																}
															}
															String buddyJIDG = ext.getValue("phone") + "@" + getResources()
																	.getString(R.string.xmpp_server);






															MessageModel sendMessageReceivedGroup = new MessageModel();
															sendMessageReceivedGroup.setMessageId(Integer.valueOf(ext
																	.getValue("temp_msg_id")));
															sendMessageReceivedGroup.setFriendId(Integer.valueOf(ext
																	.getValue("friend_id")));
															// friend_id is used both as the friend id and as the
															// group id of the acknowledgement.
															sendMessageReceivedGroup.setGroup_id(Integer.valueOf(ext.getValue("friend_id")));
															sendMessageReceivedGroup.setWho(Integer.valueOf(ext
																	.getValue("who")));
															sendMessageReceivedGroup
																	.setTime(String.valueOf(new Date().getTime()));
															sendMessageReceivedGroup.setMessageStatus(2);
															sendMessageReceivedGroup.setRoute("updateStatus");

															try {
																xmppManager.sendMessage(sendMessageReceivedGroup,
																		myDetail,
																		Integer.valueOf(ext.getValue("temp_msg_id")), buddyJIDG,
																		null);
															} catch (XMPPException e) {
																e.printStackTrace();

															}
													}
													break;
												case "isWriting":
													MessageModel receivedIsWriting = new MessageModel();
													// The typing signal is not stored. Receivers get the
													// own user id as writing_friend_id and the typist's
													// fromID as writing_user_id.
													receivedIsWriting.setFriendId(myDetail.getUserId());
													receivedIsWriting.setUserID(Integer.valueOf(ext.getValue("fromID")));
													Intent intent1 = new Intent("message_writing");
													intent1.putExtra("writing_friend_id", receivedIsWriting.getFriendId());
													intent1.putExtra("writing_user_id", receivedIsWriting.getUserID());
													LocalBroadcastManager.getInstance(getApplicationContext())
															.sendBroadcast(intent1);

													break;
												case "updateStatus":
													MessageModel updateStatusMessage = new MessageModel();
													updateStatusMessage.setMessageStatus(Integer.valueOf(ext
															.getValue("status")));
													// Status 2 records a delivered time and status 3
													// records a seen time. Any other status updates only
													// the status value.
													if (updateStatusMessage.getMessageStatus() == 2) {
														updateStatusMessage.setDelivered_time(ext.getValue("time"));
													} else if (updateStatusMessage.getMessageStatus() == 3) {
														updateStatusMessage.setSeen_time(ext.getValue("time"));
													}
													updateStatusMessage.setTempMsgID(Integer.valueOf(ext
															.getValue("temp_msg_id")));
													// The ids are swapped because status stanzas come
													// from the recipient. If user 7 sent to 42, the
													// reply has fromID 42 and friend_id 7, which become
													// user 7 and friend 42.
													updateStatusMessage.setFriendId(Integer.valueOf(ext
															.getValue("fromID")));
													updateStatusMessage.setUserID(Integer.valueOf(ext
															.getValue("friend_id")));
													// For groups, the own id becomes the user and the
													// responding member becomes the friend, whatever
													// friend_id carried.
													if (Integer.valueOf(ext.getValue("who")) == 2) {
														updateStatusMessage.setUserID(myDetail.getUserId());
														updateStatusMessage
																.setFriendId(Integer.valueOf(ext.getValue("fromID")));
													}
													RealmAdapter.updateMessageStatusXmpp(updateStatusMessage, realm);
													break;
												case "deleteMessage":
													// Builds a placeholder with type -99 and status 3,
													// whose text is a space followed by the
													// reversed-message string. It carries the deleted
													// message's msg_id and temp_msg_id.
													MessageModel reverseMessage = new MessageModel();
													reverseMessage.setMessageType(-99);
													reverseMessage.setMessageId(Integer.valueOf(ext.getValue("msg_id")));
													reverseMessage.setTempMsgID(Integer.valueOf(ext
															.getValue("temp_msg_id")));
													reverseMessage.setMessageStatus(3);
													reverseMessage.setMessage(" " + getResources()
															.getString(R.string.user_reversed_message3));

													// The stored text of the deleted message is treated
													// as a file name. Only the first folder that holds
													// an existing file with that name has its file
													// deleted.
													String message = RealmAdapter.getMessage(reverseMessage.getMessageId(),
															reverseMessage.getTempMsgID(), realm);
													File dosya = fileInFolder(IMAGE_PATH_IN, message);
													if (dosya != null && dosya.exists()) {
														dosya.delete();
														// After a deletion, scanGallery makes the media
														// store refresh so galleries stop listing the
														// removed file.
														scanGallery(dosya, getApplicationContext());
													} else {
														File dosya1 = fileInFolder(SOUND_PATH, message);
														if (dosya1 != null && dosya1.exists()) {
															dosya1.delete();
															scanGallery(dosya1, getApplicationContext());
														} else {
															File dosya2 = fileInFolder(VIDEO_PATH, message);
															if (dosya2 != null && dosya2.exists()) {
																dosya2.delete();
																scanGallery(dosya2, getApplicationContext());
															} else {
																File dosya3 = fileInFolder(FILE_PATH, message);
																if (dosya3 != null && dosya3.exists()) {
																	dosya3.delete();
																	scanGallery(dosya3, getApplicationContext());
																}
															}
														}
													}
													RealmAdapter.insertMessage(reverseMessage, realm);
													break;
												case "onOff":
													// Presence is only rebroadcast as xmpp_last_seen,
													// with the peer ids and the numeric status. Nothing
													// is stored.
													final int status = Integer.valueOf(ext
															.getValue("status"));
													final Intent lastSeenIntent = new Intent(
															"xmpp_last_seen");
													lastSeenIntent
															.putExtra(
																	"last_seen_friend_id",
																	Integer.valueOf(ext
																			.getValue("friend_id")));

													lastSeenIntent
															.putExtra(
																	"last_seen_user_id",
																	Integer.valueOf(ext
																			.getValue("fromID")));
													lastSeenIntent.putExtra("status",
															status);
													LocalBroadcastManager.getInstance(
															getApplicationContext())
															.sendBroadcast(lastSeenIntent);
													break;

											}
											// Typing stanzas end here. Messages broadcast
											// message_insert, status and delete stanzas broadcast
											// message_update, and onOff sends nothing more.
											if (!route.equals("isWriting")) {
												if (route.equals("message")) {
													Intent intent2 = new Intent("message_insert");
													try {
														// For groups, friend_id names the conversation, and
														// for personal chats fromID does, so receivers can
														// refresh the matching chat screen.
														if (who == 2)
															intent2.putExtra("friend_id",
																	Integer.valueOf(ext.getValue("friend_id")));
														else
															intent2.putExtra("friend_id",
																	Integer.valueOf(ext.getValue("fromID")));
														intent2.putExtra(
																"temp_msg_id",
																Integer.valueOf(ext
																		.getValue("temp_msg_id")));
														// The extras are parsed inside the try block. If
														// msg_id is missing, that extra is skipped, but the
														// broadcast is still sent.
														intent2.putExtra("msg_id",
																Integer.valueOf(ext.getValue("msg_id")));
													} catch (Exception e) {

														e.printStackTrace();
													}

													// str_type is parsed outside the try block, so a
													// missing or non-numeric value throws here and no
													// broadcast is sent. playRing is set only for new,
													// non-placeholder messages.
													if(!isMessageInsertedBefore&& Integer.valueOf(ext.getValue("str_type")) != -99){
														intent2.putExtra("playRing", true);
													}

													LocalBroadcastManager.getInstance(getApplicationContext())
															.sendBroadcast(intent2);

												} else if (route.equals("updateStatus") || route.equals("deleteMessage")) {
													Intent intent2 = new Intent("message_update");

													try {
														intent2.putExtra(
																"temp_msg_id",
																Integer.valueOf(ext
																		.getValue("temp_msg_id")));
														intent2.putExtra("msg_id",
																Integer.valueOf(ext.getValue("msg_id")));
													} catch (Exception e) {
														e.printStackTrace();
													}
													LocalBroadcastManager.getInstance(getApplicationContext())
															.sendBroadcast(intent2);

												}
											}

										}
									}

									} finally {
										// Closes the per-stanza Realm on every exit path,
										// including exceptions thrown while parsing.
										if(realm!=null&&!realm.isClosed())realm.close();
									}
								}
							}, null);
						} else {
							// Clearing the field lets the next onStartCommand create a new
							// listener and try registration again.
							msgListener = null;
						}

					} catch (Exception e) {
						e.printStackTrace();
						msgListener = null;

					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Connects one media scanner client for each of six BowerChat folders, covering both in and
	 * out media, then broadcasts a single-file scan for the given file. Any exception from the
	 * scanner setup is ignored.
	 */
	void scanGallery(File dosya, Context context) {
		try {
			MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(
					new File(Environment.getExternalStorageDirectory()
							+ "/BowerChat/bower_video_out/"));
			MediaScannerConnection scanner = new MediaScannerConnection(context,
					client);
			client.setScanner(scanner);
			scanner.connect();

			MyMediaScannerConnectionClient client2 = new MyMediaScannerConnectionClient(
					new File(Environment.getExternalStorageDirectory()
							+ "/BowerChat/bower_images_out/"));
			MediaScannerConnection scanner2 = new MediaScannerConnection(
					context, client2);
			client2.setScanner(scanner2);
			scanner2.connect();

			MyMediaScannerConnectionClient client3 = new MyMediaScannerConnectionClient(
					new File(Environment.getExternalStorageDirectory()
							+ "/BowerChat/bower_images_in/"));
			MediaScannerConnection scanner3 = new MediaScannerConnection(
					context, client3);
			client3.setScanner(scanner3);
			scanner3.connect();

			MyMediaScannerConnectionClient client4 = new MyMediaScannerConnectionClient(
					new File(Environment.getExternalStorageDirectory()
							+ "/BowerChat/bower_video_in/"));
			MediaScannerConnection scanner4 = new MediaScannerConnection(
					context, client4);
			client4.setScanner(scanner4);
			scanner4.connect();

			MyMediaScannerConnectionClient client5 = new MyMediaScannerConnectionClient(
					new File(Environment.getExternalStorageDirectory()
							+ "/BowerChat/bower_files_in/"));
			MediaScannerConnection scanner5 = new MediaScannerConnection(
					context, client5);
			client5.setScanner(scanner5);
			scanner5.connect();

			MyMediaScannerConnectionClient client6 = new MyMediaScannerConnectionClient(
					new File(Environment.getExternalStorageDirectory()
							+ File.separator + "BowerChat" + File.separator
							+ "bower_files_out" + File.separator));
			MediaScannerConnection scanner6 = new MediaScannerConnection(
					context, client6);
			client6.setScanner(scanner6);
			scanner6.connect();
			try {
				Intent mymedia = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// The single-file scan is sent for the deleted path, so the media store drops its
				// entry.
				mymedia.setData(Uri.fromFile(dosya));
				context.sendBroadcast(mymedia);
			} catch (Exception mme) {
				mme.printStackTrace();
			}
		} catch (Exception e) {

		}
	}


	/**
	 * Returns the file only if its canonical path lies inside the folder. For example, "a.jpg"
	 * resolves under bower_images_in/, while "../x" resolves outside it and yields null. An empty
	 * name resolves to the folder itself, which lacks the trailing separator and so also yields
	 * null. An IOException yields null as well.
	 */
	private static File fileInFolder(String folder, String name) {
		File file = new File(folder + name);
		try {
			// A separator is appended so that a sibling folder whose name merely begins with the
			// same text does not pass the prefix check.
			String base = new File(folder).getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Creates a local user from the stanza fields when fromID is not yet known, with an empty
	 * status and a URL-decoded name. If that user's profile image is not on disk, an image fetch
	 * is started.
	 */
	private void insertIfUSerNotExits(DefaultExtensionElement ext, String newMessage, Realm realm) {
		AppLog.Log(TAG, "insertIfUSerNotExits", "*************** insertIfUSerNotExits: userid:" + ext
				.getValue("fromID") + ";newMessage:"+newMessage);

		UserDetail userDetail = RealmAdapter.getUserDetail(Integer.valueOf(ext.getValue("fromID")), realm);
		if (userDetail == null) {


			AppLog.Log(TAG, "insertIfUSerNotExits", "*************** insertIfUSerNotExits: user not found!!!!!!!!!!!!!!!");
			final UserDetail newUserDetail = new UserDetail();
			try {
				newUserDetail.setUserId(Integer.valueOf(ext.getValue("fromID")));
				newUserDetail.setImage(ext.getValue("image"));
				newUserDetail.setStatus("");
				newUserDetail.setPhoneCode(ext.getValue("phone_code"));
				newUserDetail.setPhoneNo(ext.getValue("phone"));
				newUserDetail.setName(URLDecoder.decode(ext.getValue("name"), "UTF-8"));
				// The user is stored before the image check, so an exception later in this block
				// still leaves the user record in place.
				RealmAdapter.insertOrUpdateUser(newUserDetail, realm);
				String imageProfilePath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator
						+ "BowerChat" + File.separator + "bower_images_profiles"
						+ File.separator + Utils.getImageName(newUserDetail.getImage());
				AppLog.Log(TAG, "insertIfUSerNotExits", imageProfilePath);
				if(!new File(imageProfilePath).exists()) {
					AppLog.Log(TAG, "insertIfUSerNotExits", "girdi mi!!!");
					// The fetch task is started from the main looper rather than from the stanza
					// callback thread. Its arguments are the image source prefix, the image name
					// and the user id.
					Handler h = new Handler(Looper.getMainLooper());
					h.post(new Runnable() {
						@Override
						public void run() {
							ContactUpdateServices.fetchImages fetchImage = new ContactUpdateServices.fetchImages(getApplicationContext());
							fetchImage.execute("https://messenger.example/circle.php?imagesrc=", newUserDetail.getImage(), String.valueOf(newUserDetail.getUserId()));
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The chat type is 1 for a user and 2 for a group, keyed on whichever id is nonzero. The sound
	 * is resolved in two steps: a per-chat custom tone, then the global notifications_ringtone
	 * preference.
	 */
	private void generateNotification(String message, int user_id, int group_id, Realm realm) {

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Uri uri = null;
		boolean notificate;
		boolean vibrate;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		notificate = prefs.getBoolean("notifications", true);
		vibrate = prefs.getBoolean("notifications_vibrate", true);
		int chat_type,id;
		if(group_id==0){
			chat_type = 1;
			id = user_id;
		}else{
			chat_type = 2;
			id = group_id;
		}
		// getCustomRingTone must not return null, because equals is called on the result. An empty
		// string means no custom tone is set.
		String customRingToneUri = RealmAdapter.getCustomRingTone(chat_type,id,realm);
		// Sound resolution works as follows. With no custom tone, the global "none" gives the
		// bundled resource, "silent" gives no sound and any other value is parsed as a URI. A
		// custom "silent" gives no sound, a custom "none" falls back to the global preference with
		// the bundled default, and any other custom value is used as is.
		if(customRingToneUri.equals("")){
			String notification_sound_uri = prefs.getString("notifications_ringtone","none");
			if(notification_sound_uri.equals("none")){
				uri = Uri.parse("android.resource://" + getPackageName() + "/2131230735");
			}else if(notification_sound_uri.equals("silent")){
				uri = null;
			}else{
				uri = Uri.parse(prefs.getString("notifications_ringtone","none"));
			}
		}else if(customRingToneUri.equals("silent")){
			uri = null;
		}else if(customRingToneUri.equals("none")){
			uri = Uri.parse(prefs.getString("notifications_ringtone","android.resource://" + getPackageName()
					+ "/2131230735"));
		}else{
			uri = Uri.parse(customRingToneUri);
		}
		// The notification cancels itself when tapped, and BigTextStyle lets long message text
		// expand instead of being cut to one line.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(getNotificationIcon())
				.setContentTitle(getResources().getString(R.string.app_name))
				.setStyle(
						new NotificationCompat.BigTextStyle().bigText(message))
				.setTicker(message).setContentText(message).setAutoCancel(true);


		// When defaultRingTone is set, the builder defaults replace the resolved URI. A null URI
		// leaves the notification without sound.
		if(defaultRingTone) {
			mBuilder.setDefaults(17);
		} else if(uri != null){
			mBuilder.setSound(uri);
		}
		Intent resultIntent;
		// A user id opens the chat list with that user's detail, a group id opens it with the
		// group's detail, and with both at 0 the list opens without the extra.
		if(user_id > 0) {
			resultIntent = new Intent(this, ChatlistActivity.class);
			UserDetail userDetail = RealmAdapter.getUserDetail(user_id, realm);
			resultIntent.putExtra("friend_detail",userDetail);
		}else if(group_id > 0) {
			resultIntent = new Intent(this, ChatlistActivity.class);
			UserDetail group_detail = RealmAdapter.getGroupDetail(group_id, realm);
			resultIntent.putExtra("friend_detail",group_detail);
		}else{
			resultIntent = new Intent(this, ChatlistActivity.class);
		}
		// Request code 0 together with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent, so the newest extras replace older ones. FLAG_ONE_SHOT lets it fire only
		// once.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, resultIntent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);

		Notification notification = mBuilder.build();
		// If notifications are turned off in preferences, the built notification is never posted.
		// Otherwise vibration is added when enabled, and lights are added when it is not.
		if (vibrate && notificate) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			mNotificationManager.notify(NOTIFICATION_ID,notification);

		}else if(!vibrate && notificate){
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			mNotificationManager.notify(NOTIFICATION_ID,notification);
		}
	}

	private int getNotificationIcon() {
		// From Lollipop on, the black-and-white drawable is used as the small icon. Older releases
		// use the launcher mipmap.
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.icon_black_white : R.mipmap.ic_launcher;
	}

}
