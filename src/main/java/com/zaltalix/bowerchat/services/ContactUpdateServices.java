/*
 * Runs a contact sync as a started service. onStartCommand starts one UpdateContacts task per
 * start request. Its doInBackground reads the phone numbers, posts them, and writes User and
 * NotUser rows through its own Realm instance on the worker thread. onPostExecute then runs on the
 * main thread to start picture downloads, send the broadcast and stop the service for that start
 * id.
 */
package com.zaltalix.bowerchat.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltalix.bowerchat.ChatlistActivity;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.HttpRequest;
import com.zaltalix.bowerchat.internet.Urls;
import com.zaltalix.bowerchat.models.UserDetail;

import io.realm.Realm;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contact sync: reads the phone numbers of the phone's contacts, posts them to friendalllist.php,
 * stores the numbers' users as User rows and the other numbers as NotUser rows, fetches the new
 * users' round pictures and then sends the local broadcast "contact_list_updated".
 */
public class ContactUpdateServices extends Service {

    private static final String TAG = ContactUpdateServices.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and runs only through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.Log(TAG, "onStartCommand", "Contact update started");
        // Each start request gets its own task that carries its startId. When an older task ends,
        // stopSelf(startId) stops the service only if no newer start has arrived.
        new UpdateContacts(startId).execute();
        // After the process is killed the system does not restart the service on its own; only
        // another start request runs a sync again.
        return START_NOT_STICKY;
    }

    /**
     * On every failure path doInBackground returns the list it has so far, often empty.
     * onPostExecute therefore always runs, sends the broadcast and stops the service.
     */
    class UpdateContacts extends AsyncTask<Void, Void, List<UserDetail>> {
        private final int startId;

        UpdateContacts(int startId) {
            this.startId = startId;
        }

        @Override
        protected List<UserDetail> doInBackground(Void... params) {
            List<UserDetail> users = new ArrayList<>();
            UserDetail myDetail = new MyPreference(ContactUpdateServices.this).getDetail();

            // number -> contact name; numbers keep only digits and '+', as UserListActivity does
            Map<String, String> contacts = new LinkedHashMap<>();
            // With a null projection every column comes back. The cursor has one row per phone
            // number, so a contact with two numbers adds two entries.
            Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (phoneNo != null) {
                        // Example: "+1 (555) 010-0199" becomes "+15550100199". A number made only
                        // of other characters becomes "" and is dropped by the length check.
                        phoneNo = phoneNo.trim().replaceAll("[^0-9+]", "");
                        if (phoneNo.length() > 0) {
                            // If two rows reduce to the same number, the later name overwrites the
                            // earlier one, but LinkedHashMap keeps the number at its first
                            // position. A row without a name uses the number as its name.
                            contacts.put(phoneNo, name != null ? name : phoneNo);
                        }
                    }
                }
                cursor.close();
            }
            AppLog.Log(TAG, "doInBackground", "Contact numbers :: " + contacts.size());
            // With no numbers nothing is posted, and the empty list still leads to the broadcast
            // and stopSelf.
            if (contacts.isEmpty()) {
                return users;
            }

            // Joins the numbers with commas in the order they were read, for example
            // "+15550100199,0123456".
            StringBuilder numbers = new StringBuilder();
            for (String number : contacts.keySet()) {
                if (numbers.length() > 0) {
                    numbers.append(",");
                }
                numbers.append(number);
            }

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(myDetail.getUserId())));
            nameValuePairs.add(new BasicNameValuePair("numbers", numbers.toString()));
            AHttpResponse response;
            // Any exception from the request, such as a network error, ends the task with the
            // empty list and writes nothing to Realm.
            try {
                response = new AHttpResponse(new HttpRequest().postData(Urls.UPDATE_CONTACTS, nameValuePairs), true);
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.Log(TAG, "doInBackground", "friendalllist failed :: " + e.getMessage());
                return users;
            }
            if (!response.isSuccess) {
                return users;
            }

            // A Realm instance can only be used on the thread that opened it, so this worker
            // thread opens its own instance and the finally block closes it on every path.
            Realm realm = Realm.getDefaultInstance();
            try {
                // details[]{id,name,image,status,phone,phone_code,email,number}: number is the
                // posted number that belongs to the user
                JSONArray details = response.getRootJsonObject().optJSONArray("details");
                // When "details" is missing, the loop does not run and every posted number becomes
                // a NotUser row below.
                for (int i = 0; details != null && i < details.length(); i++) {
                    JSONObject detail = details.getJSONObject(i);
                    // optString gives "" when "number" is absent. The contacts lookup then misses,
                    // the server's name is used, and no number is removed.
                    String number = detail.optString("number");
                    UserDetail user = new UserDetail();
                    // getInt throws when "id" is missing, which jumps to the catch below. Users
                    // already added stay in the list, and no NotUser rows are written on this run.
                    user.setUserId(detail.getInt("id"));
                    // The name saved in the phone wins over the server's name, which is used only
                    // when the number is not among the posted ones.
                    user.setName(encodeName(contacts.containsKey(number) ? contacts.get(number) : detail.optString("name")));
                    user.setImage(detail.optString("image"));
                    user.setStatus(detail.optString("status"));
                    user.setPhoneNo(detail.optString("phone"));
                    user.setPhoneCode(detail.optString("phone_code"));
                    user.setEmail(detail.optString("email"));
                    RealmAdapter.insertOrUpdateUser(user, realm);
                    users.add(user);
                    // Removing the matched number leaves only numbers without an account for the
                    // next loop. If a second detail names the same number, it falls back to the
                    // server's name.
                    contacts.remove(number);
                }

                // The numbers left are not users: NotUser rows (id 0), the number as written
                for (Map.Entry<String, String> contact : contacts.entrySet()) {
                    UserDetail notUser = new UserDetail();
                    notUser.setUserId(0);
                    notUser.setName(encodeName(contact.getValue()));
                    notUser.setPhoneNo(contact.getKey());
                    // The code is left empty because the number is stored exactly as it was read,
                    // with any country prefix it already had.
                    notUser.setPhoneCode("");
                    RealmAdapter.insertOrUpdateUser(notUser, realm);
                }
                AppLog.Log(TAG, "doInBackground", "Users :: " + users.size() + " not users :: " + contacts.size());
            } catch (Exception e) {
                // The exception is only printed. The users gathered so far are still returned, so
                // their pictures are fetched and the broadcast is sent.
                e.printStackTrace();
            } finally {
                realm.close();
            }
            return users;
        }

        @Override
        protected void onPostExecute(List<UserDetail> users) {
            for (UserDetail user : users) {
                // A picture is downloaded only when no file with that image's name is already in
                // the profile picture directory, so users whose picture is cached start no task.
                if (!new File(Constant.ENVIRONMENT_IMAGE_PROFILES + Utils.getImageName(user.getImage())).exists()) {
                    new fetchImages(getApplicationContext()).execute("https://images.example/circle.php?imagesrc=", user.getImage(), String.valueOf(user.getUserId()));
                }
            }
            // Sent on every path, including an empty or failed sync, so receivers get the
            // broadcast after every run.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("contact_list_updated"));
            stopSelf(startId);
        }
    }

    /**
     * RealmAdapter.insertOrUpdateUser URL-decodes the name it stores, so the contact's name is
     * handed over encoded and is stored as written.
     */
    private static String encodeName(String name) {
        try {
            // URLEncoder encodes a space as "+", and URLDecoder turns "+" back into a space, so
            // "Ann Lee" is passed as "Ann+Lee" and decoded to "Ann Lee" again.
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this branch does not run on a standard runtime.
            return name;
        }
    }

    /**
     * The round profile picture download of ChatlistActivity, started from the services' package.
     */
    public static class fetchImages extends ChatlistActivity.fetchImages {

        /**
         * The constructor is package-private, so only code in this package can create the task.
         */
        fetchImages(Context context) {
            super(context);
        }
    }
}
