/*
 * A started service that uploads image messages one at a time, in the order they arrive. Each
 * start intent carrying a MessageModel under "data" becomes a worker thread in a FIFO queue. When
 * a worker finishes, it calls manageQueue to start the next one, and the service stops itself once
 * the queue is empty. A worker reads the image file, shrinks it if a side exceeds 1200,
 * Base64-encodes it and posts it. It then posts the message record and stores the returned message
 * in the database. The worker broadcasts "message_update" on success, or "message_error" after
 * marking the message with status 99.
 */
package com.zaltalix.bowerchat.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltalix.bowerchat.database.DBAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.HttpRequest;
import com.zaltalix.bowerchat.models.MessageModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadImageService_old  extends Service {

	private static final String TAG = UploadImageService_old.class.getSimpleName();
	
	/**
	 * Workers waiting to run, created on the first start command; access goes through the two
	 * synchronized methods.
	 */
	private Queue<MyImageUplodingThread> myQueue;
	/**
	 * The running worker, or null when idle; onStartCommand starts a worker only while this is
	 * null.
	 */
	private MyImageUplodingThread thread;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is unsupported; clients use startService only.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// An intent without a payload is dropped, and the service is not kept alive for it.
		if(intent==null){
			AppLog.Log(TAG,"onStartCommand","Getting Intent null");
			return START_NOT_STICKY;
		}else if(intent.getParcelableExtra("data")==null){
			AppLog.Log(TAG,"onStartCommand","Getting data null here");
				return START_NOT_STICKY;
		}
		MessageModel model=intent.getParcelableExtra("data");
		AppLog.Log(TAG,"onStartCommand","onStartCommand ::"+model.getMessage());
		if(myQueue==null){
			myQueue=new LinkedList<UploadImageService_old.MyImageUplodingThread>();
		}
		MyImageUplodingThread tempThread=new MyImageUplodingThread(model);
		myQueue.add(tempThread);
		// A worker is already running, so this one waits until that worker calls manageQueue.
		if(thread==null){
			thread=myQueue.poll();
			thread.start();
		}
		return START_STICKY;
	}
	
	/**
	 * Runs on the finishing worker's thread and shares the service lock with onStartCommand. When
	 * the poll returns null, thread is reset, so the next command starts a new worker directly.
	 */
	private synchronized void manageQueue(){
		thread=myQueue.poll();
		if(thread!=null){
			thread.start();
		}else{
			AppLog.Log(TAG,"manageQueue","Queue size is empty ::"+myQueue.size());
			stopSelf();
		}
	}
	
	/** Marks the message as failed (status 99) and tells the chat screen. */
	private void onUploadFailed(MessageModel model){
		model.setMessageStatus(99);
		DBAdapter mDbAdapter=new DBAdapter(getApplicationContext());
		mDbAdapter.openForWrite();
		// The error broadcast is sent only when a database row was actually updated.
		if(mDbAdapter.updateMessageId(model)>0){
			Intent intent=new Intent("message_error");
			intent.putExtra("data", model);
			intent.putExtra("temp_msg_id", model.getTempMsgID());
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		}
		mDbAdapter.close();
	}

	class MyImageUplodingThread extends Thread{
		private MessageModel model;
		private String base64;

		public MyImageUplodingThread(MessageModel model){
			this.model=model;
		}

		@Override
		public void run() {
			// The message text holds the local image file path; if no bitmap can be read, the
			// worker moves straight on to the next queued upload.
			Bitmap bm = Utils.getBitmapFromFile(model.getMessage());
			if(bm==null){
				manageQueue();
				return;
			}
			AppLog.Log(TAG,"run","Image Height "+bm.getHeight());
			AppLog.Log(TAG,"run","Image Width "+ bm.getWidth());

			// For example, a 3000x800 image is passed through getResizedBitmap with a limit of
			// 1200, while an 1100x900 image is encoded unchanged.
			if(bm.getHeight()>1200 || bm.getWidth()>1200){
				base64 = Utils.encodeToBase64(Utils.getResizedBitmap(bm, 1200));
				AppLog.Log(TAG,"run","Image Width and Height:: "+ Utils.getResizedBitmap(bm, 1200).getWidth()+" and "+Utils.getResizedBitmap(bm, 1200).getHeight());
			}else{
				base64 = Utils.encodeToBase64(bm);
			}
			// File name is the user id, an underscore, the current epoch milliseconds and ".jpg",
			// e.g. "42_1700000000000.jpg".
			String name=model.getUserID()+"_"+System.currentTimeMillis()+".jpg";

			HttpRequest req = null;
			List<NameValuePair> list = new ArrayList<>();

			req = new HttpRequest();
			list.add(new BasicNameValuePair("content", base64));
			list.add(new BasicNameValuePair("name", name));


			String responce = null;
			if (Utils.isOnline(getApplicationContext())) {

				// If both attempts throw, responce stays null and the message is marked failed
				// below.
				try {
					AppLog.Log(TAG,"run","*****************Upload image started:"+name);
					responce = req.postData("https://media-server.example/upload_image.php", list);
				} catch (Exception e) {
					e.printStackTrace();
					// retry the upload once
					try {
						AppLog.Log(TAG, "run", "*****************Exception Upload image started:" + name);
						responce = req.postData("https://media-server.example/upload_image.php", list);
					} catch(Exception r) {
						r.printStackTrace();
					}
				}

				AppLog.Log(TAG,"run","*****************Upload image finished:"+name);

				if (responce != null) {

					AppLog.Log(TAG, "run", "*****************response from image upload:"+ responce);

					// The same list is reused, so the message request also carries the content and
					// name pairs added above.
					list.add(new BasicNameValuePair("id",""+ model.getUserID()));
					list.add(new BasicNameValuePair("friend_id",""+ model.getFriendId()));
					list.add(new BasicNameValuePair("message",""+ name));
					list.add(new BasicNameValuePair("type",""+ "2"));

					try {

						responce=null;
						// The personal flag selects the one-to-one endpoint or the group endpoint.
						if (model.isPersonalMessage) {
							req = new HttpRequest();
							responce = req.postData("https://media-server.example/message.php", list);
						} else {
							req= new HttpRequest();
							responce = req.postData("https://media-server.example/message_group.php", list);
						}

						AppLog.Log(TAG,"run","Send MEssage Response :: "+ responce);
						// A failure while parsing, a null result or a database error is caught
						// below and marks the message as failed.
						AHttpResponse response = new AHttpResponse(responce, true);
						MessageModel newMessage = response.getSendMessage();
						DBAdapter mDbAdapter=new DBAdapter(getApplicationContext());
						// Copies the local row id onto the server's message so updateMessageId
						// updates the existing row.
						newMessage.setId(model.getId());
						if(!mDbAdapter.isOpen()){
							mDbAdapter.openForWrite();
						}
						int updateIds=mDbAdapter.updateMessageId(newMessage);
						if(updateIds>0){
							AppLog.Log(TAG,"run","**************Image Sent, Message Real Id Update Success, Status 1");
							Intent intent=new Intent("message_update");
							intent.putExtra("temp_msg_id", model.getTempMsgID());
							intent.putExtra("msg_id", newMessage.getMessageId());
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						}else{
							AppLog.Log(TAG,"run","******************Image Sent, Message Real Id  Update UnSucess");
						}
						mDbAdapter.close();
						AppLog.Log(TAG,"run","Image Sent, Message Send :: "+newMessage.getMessageId());
					} catch (Exception e) {
						AppLog.Log(TAG,"run","Resim Y\ufffdklenmesi s\ufffdras\ufffdnda hata olu\ufffdtu");
						e.printStackTrace();
						onUploadFailed(model);
					}
				}else{
					onUploadFailed(model);
				}
				// Every online path, success or failure, advances the queue here.
				manageQueue();
			}else{
				AppLog.Log(TAG,"run","MyImageUplodingThread :: No Intenet Connections");
				onUploadFailed(model);
				manageQueue();
			}
		}
	}
	
}
