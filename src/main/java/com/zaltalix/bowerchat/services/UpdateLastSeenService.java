/*
 * Reports this user as online to the server while the service runs and as offline when it is
 * destroyed. Each start stores the UserDetail from the "friend_detail" extra. The first start also
 * launches a thread that starts a second thread, which sends an empty message to mHandler, and the
 * handler calls setLastSeen with the shared online flag. onDestroy interrupts and clears the
 * thread field, then sends 0 directly.
 */
package com.zaltalix.bowerchat.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.models.UserDetail;

public class UpdateLastSeenService extends Service {

    private static final String TAG = UpdateLastSeenService.class.getSimpleName();
    private UserDetail myDetail;
    private Thread mLastSeenUpdate;
    private int online = 1;

    // runs on the thread that created the service
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Sends whatever the online field holds when the message is handled: 1, unless the
            // exception path set it to 0.
            setLastSeen(online);

        }
    };

    public UpdateLastSeenService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        int iResult;
        if (intent != null) {

            myDetail = intent.getParcelableExtra("friend_detail");
            new Handler();

            setUpLastSeenThread();

            online = 1;
            // 1 is the value of START_STICKY.
            iResult = 1;
        } else {
            // For a null intent nothing is started and the base class result is returned.
            iResult = super.onStartCommand(intent, flags, startId);

        }

        return iResult;
    }

    private void setUpLastSeenThread() {
        // Only the first start creates the thread; later starts just replace myDetail, until
        // onDestroy clears the field.
        if (mLastSeenUpdate == null) {
            mLastSeenUpdate = new Thread(new Runnable() {
                public void run() {

                    try {

                        // thread for sending a message
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {

                                AppLog.Log(TAG, "setUpLastSeenThread", "*******************UpdateLastSeen called for online 1st time:" + online);
                                mHandler.sendEmptyMessage(0);

                            }
                        };
                        new Thread(runnable).start();
                    } catch (
                            Exception e)

                    {
                        e.printStackTrace();
                        AppLog.Log(TAG, "setUpLastSeenThread", "*******************UpdateLastSeen exception going offline................");
                        // Only when starting the inner thread throws does the service report
                        // itself offline through the handler.
                        online = 0;
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(0);


                    }

                }
            });
            mLastSeenUpdate.start();


        }
    }

    private void setLastSeen(int online) {
        try {
            AHttpRequest aHttpRequest = new AHttpRequest();
            // Ids are sent as strings; if no intent ever set myDetail, the null access throws and
            // is caught below, so nothing is sent.
            aHttpRequest.setLastSeen("" + myDetail.getUserId(), "" + online, String.valueOf(myDetail.getAdminID()));

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

        if (mLastSeenUpdate != null) {
            mLastSeenUpdate.interrupt();
        }
        mLastSeenUpdate = null;
        // Sends the offline status straight from onDestroy, after the thread reference has been
        // cleared.
        setLastSeen(0);

        AppLog.Log(TAG, "onDestroy", "*******************UpdateLastSeen onDestroy going offline................");
        super.onDestroy();
    }
}
