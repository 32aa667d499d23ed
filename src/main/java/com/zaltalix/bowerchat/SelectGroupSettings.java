/*
 * Lets the user choose who may send messages in a group, either as one step of creating a group or
 * to edit an existing group. onCreate reads the group name and an image path from the launching
 * intent and turns the image into a Base64 string. In edit mode it also preselects a radio button
 * from the group's two flags, and fetches the stored image when no local one could be read. The
 * next button either forwards the choice to SelectGroupUserList, or in edit mode posts the change
 * on a worker thread, saves the reply to Realm and broadcasts "message_update". The fields image,
 * groupName, groupDetail and pd are shared between the UI thread and that worker.
 */
package com.zaltalix.bowerchat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.internet.HttpRequest;
import com.zaltalix.bowerchat.models.UserDetail;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SelectGroupSettings extends BaseActivity implements View.OnClickListener {
    /**
     * Matches the result of SelectGroupUserList in onActivityResult.
     */
    private static final int REQUEST_ADD_NEW_GROUP = 103;

    private RadioButton rbAnyoneCanSendMessage;
    private RadioButton rbJustAdminCanSendMessage;
    private String groupName;
    private boolean is_edit_group;
    private UserDetail groupDetail;
    private ImageView ivGroupImage;
    /**
     * After onCreate this holds the Base64 JPEG text of the picked image, or null if it could not
     * be read.
     */
    private String image;
    Realm realm;
    private ProgressDialog pd;
    /**
     * Keeps the original file path, because image is overwritten with Base64 text. The path, not
     * the encoded data, is what the creation flow passes on.
     */
    String file;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_group_settings, 2, savedInstanceState);
        realm = Realm.getDefaultInstance();
        manageActionBar();
        ImageButton btnNext = (ImageButton) findViewById(R.id.btnGroupNext);
        btnNext.setOnClickListener(this);
        ImageButton btnCancel = (ImageButton) findViewById(R.id.btnGroupCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivGroupImage = (ImageView) findViewById(R.id.iv_groupsettings_group_image);
        TextView tvGroupName = (TextView) findViewById(R.id.tv_groupsettings_group_name);
        rbAnyoneCanSendMessage = (RadioButton) findViewById(R.id.rb_anyone_can_send_message);
        rbJustAdminCanSendMessage = (RadioButton) findViewById(R.id.rb_just_admin_can_send_message);
        RadioButton rbMessagesWillBeSentOnlyAdmin = (RadioButton) findViewById(R.id.rb_messages_will_be_send_to_just_admin);
        image = getIntent().getStringExtra("image");
file=image;
        // Replace the image path with its Base64-encoded bitmap, or null if it cannot be read
        try {
            File imageFile = new File(image);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeFile returns null for a missing or undecodable file, so the compress call
            // below then throws. A missing "image" extra makes new File(null) throw instead. Both
            // cases land in the catch and leave image null.
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
            image =  Utils.encodeToBase64(bitmap);


        } catch (Exception e) {
            image=null;
        }
        groupName = getIntent().getStringExtra("NAME");
        tvGroupName.setText(groupName);
        // When image is null nothing is set here, and the view keeps its layout default, or
        // Picasso fills it in edit mode.
        if (image != null) {
            Bitmap bmp=Utils.decodeBase64(image);
            ivGroupImage.setImageBitmap(bmp);
        }

        // The extra defaults to false, so any launch without it runs the create-group flow.
        is_edit_group=getIntent().getBooleanExtra("change_group_settings",false);

        if(is_edit_group){
            btnNext.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_white_36dp));
            // groupDetail is only assigned in edit mode, and goToNext reads it only in its edit
            // branch.
            groupDetail = getIntent().getParcelableExtra("friend_detail");
            if(image==null){


                // With no local image, the group's stored image name is loaded from the server
                // into the view, sized to screen width by 200dp. Camera icons are shown while it
                // loads and on error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.with(getApplicationContext())
                                .load("https://messenger.example/images/" + groupDetail.getImage())
                                .placeholder(R.drawable.ic_camera_black_48dp)
                                .error(R.drawable.ic_camera_grey600_48dp)
                                .tag(getApplicationContext())
                                .resize(Utils.getScreenWidth(SelectGroupSettings.this), Utils.dpToPx(200))
                                .into(ivGroupImage);

                    }
                });
            }

            // Flags (can_send_to_admin=1, cannot_send=0) select "sent only to admin" and (0,1)
            // selects "just admin can send". Every other pair, such as (0,0) or (1,1), selects
            // "anyone".
            if (groupDetail.getCanSendToAdmin()==1&&groupDetail.getCannotSendMessage()==0) {
                rbMessagesWillBeSentOnlyAdmin.setChecked(true);
                rbAnyoneCanSendMessage.setChecked(false);
                rbJustAdminCanSendMessage.setChecked(false);
            } else if(groupDetail.getCanSendToAdmin()==0&&groupDetail.getCannotSendMessage()==1){
                rbMessagesWillBeSentOnlyAdmin.setChecked(false);
                rbAnyoneCanSendMessage.setChecked(false);
                rbJustAdminCanSendMessage.setChecked(true);
            }else{
                rbMessagesWillBeSentOnlyAdmin.setChecked(false);
                rbAnyoneCanSendMessage.setChecked(true);
                rbJustAdminCanSendMessage.setChecked(false);

            }
        }
    }

    private void manageActionBar() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.group_settings));
    }

    private void goToNext() {
        // The else branch covers the third button and also the case where no button is checked.
        String groupPref = "";
        if (rbAnyoneCanSendMessage.isChecked()) {
            groupPref = "anyone_can_send_messages";
        } else if (rbJustAdminCanSendMessage.isChecked()) {
            groupPref = "only_the_admin_can_send_messages";
        }else{
            groupPref = "messages_can_be_sent_only_admin";
        }


        if (!is_edit_group) {

            // In create mode nothing is sent to the server here. The name, path and preference
            // travel on, and this screen waits for REQUEST_ADD_NEW_GROUP.
            Intent mIntent = new Intent(this,SelectGroupUserList.class);
            mIntent.putExtra("image", file);
            mIntent.putExtra("NAME", groupName);
            mIntent.putExtra("group_pref", groupPref);
            startActivityForResult(mIntent,REQUEST_ADD_NEW_GROUP);

        }else{

            // The offline check returns before the progress dialog is shown, so nothing is left to
            // dismiss.
            if (!Utils.isOnline(this)) {
                Utils.showToast(getString(R.string.no_internet_connections), this);
                return;
            }
            pd = ProgressDialog.show(this, getResources().getString(R.string.loading), getResources().getString(R.string.please_wait));
            // The choice is copied into a final local so the anonymous Runnable can read it.
            final String groupPrefF=groupPref;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // For "anyone", neither flag pair is added, so the request carries only id,
                    // image and name.
                    if (groupPrefF.equals("only_the_admin_can_send_messages")) {
                        nameValuePairs.add(new BasicNameValuePair("cannot_send_msg", "1"));
                        nameValuePairs.add(new BasicNameValuePair("can_send_to_admin","0"));
                    }else  if (groupPrefF.equals("messages_can_be_sent_only_admin")) {
                        nameValuePairs.add(new BasicNameValuePair("cannot_send_msg", "0"));
                        nameValuePairs.add(new BasicNameValuePair("can_send_to_admin","1"));
                    }
                    nameValuePairs.add(new BasicNameValuePair("id", groupDetail.getUserId() + ""));
                    // When the image could not be read, an empty string is sent in its place.
                    nameValuePairs.add(new BasicNameValuePair("image", (image == null) ? "" : image));
                    try {
                        // The name is URL-encoded, for example "My Group" becomes "My+Group". If
                        // encoding threw, the name parameter would be left out.
                        nameValuePairs.add(new BasicNameValuePair("name", URLEncoder.encode(groupName, "UTF-8")));
                    } catch (UnsupportedEncodingException e) {

                    }
                    HttpRequest request = new HttpRequest();
                    try {
                        String responseString = request.postData("https://messenger.example/edit_group_profile.php", nameValuePairs);
                        JSONObject jsonObject = new JSONObject(responseString);
                        // The reply must be a JSON object with a boolean "success". A missing key
                        // or bad JSON throws, which is handled in the catch below.
                        if (jsonObject.getBoolean("success")) {
                            UserDetail detail = new UserDetail();

                            // The permission flags are set locally from the user's choice, while
                            // id, name, admin_id and image come from the reply's "details" object.
                            if (groupPrefF.equals("only_the_admin_can_send_messages")){
                                detail.setCannotSendMessage(1);
                                detail.setCanSendToAdmin(0);
                            }else  if (groupPrefF.equals("messages_can_be_sent_only_admin")){
                                detail.setCannotSendMessage(0);
                                detail.setCanSendToAdmin(1);

                            }
                            jsonObject = jsonObject.getJSONObject("details");
                            detail.setUserId(jsonObject.getInt("id"));
                            detail.setName(jsonObject.getString("name"));
                            detail.setAdminId(jsonObject.getInt("admin_id"));
                            detail.setImage(jsonObject.getString("image"));

                            // A fresh Realm instance is opened here because Realm instances are
                            // bound to the thread that opened them, and the activity's realm
                            // belongs to the UI thread. It is closed right after the write.
                            Realm bgRealm = Realm.getDefaultInstance();
                            RealmAdapter.insertOrUpdateGroup(detail, bgRealm);

                            if (bgRealm != null && !bgRealm.isClosed()) {
                                bgRealm.close();
                            }
                            // On success the dialog is dismissed inside onCreateGroupSuccess, on
                            // the UI thread.
                            onCreateGroupSuccess();
                        } else {
                            pd.dismiss();
                            onFailed();
                        }

                    } catch (Exception e) {
                        // Any failure in the request, JSON parsing or the Realm write ends here
                        // and reports through onFailed.
                        e.printStackTrace();
                        onFailed();
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                }
            }).start();



        }


    }

/**
 * Posts to the UI thread because it is called from the worker thread. Listeners for
 * "message_update" are told to refresh, and RESULT_OK tells the caller the settings changed.
 */
private void onCreateGroupSuccess(){

    runOnUiThread(new Runnable() {
        @Override
        public void run() {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Utils.showToast(getString(R.string.group_settings_changed), SelectGroupSettings.this);
            Intent intent = new Intent("message_update");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            setResult(RESULT_OK);
            finish();

        }
    });
}
    /**
     * Sets RESULT_CANCELED but does not finish, so the user stays on this screen and can try
     * again.
     */
    private void onFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_CANCELED);
                Utils.showToast(getResources().getString(R.string.group_not_created), SelectGroupSettings.this);
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Only the next button is routed here, since the cancel button has its own listener that
        // just finishes.
        switch (v.getId()) {
            case R.id.btnGroupNext:
                goToNext();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_NEW_GROUP) {
            // When the user list step created the group, this screen also finishes with RESULT_OK
            // so the whole creation chain closes. Any other result leaves it open.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the instance opened in onCreate before the activity is torn down.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();

    }
}
