/*
 * Shows the profile of a chat contact passed in as the parcelable "friend_detail". From here the
 * user can block, mute, call or save the contact, open the photo and media gallery, and pick a
 * notification tone for this contact. onCreate binds name, status, phone and photo. It fetches
 * last seen when online and otherwise uses the stored value. It reads the block and mute states
 * from Realm before attaching the switch listeners. It then asks the server for the block state
 * through request, and the reply in onReqestComplete overrides the local state. The Realm opened
 * in onCreate is shared by all handlers and closed in onDestroy.
 */
package com.zaltalix.bowerchat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.helper.userdetailheader.HeaderView;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.utils.Connectivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.realm.Realm;

import org.json.JSONException;

public class UserDetailActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener,
        View.OnClickListener, RequestCallback,
        CompoundButton.OnCheckedChangeListener
{
    private static final String TAG = UserDetailActivity.class.getSimpleName();

    RelativeLayout activity_user_detail;
    TextView tvSetNotifiSound;
    Toolbar toolbar;
    protected AppBarLayout appBarLayout;
    protected HeaderView floatHeaderView;
    protected HeaderView toolbarHeaderView;
    /**
     * Opened in onCreate and used by the switch listeners, the ringtone picker and
     * onActivityResult until onDestroy closes it.
     */
    Realm realm;
    /**
     * Tracks whether toolbarHeaderView is hidden, so onOffsetChanged changes visibility only when
     * the collapse crosses full or partial.
     */
    private boolean isHideToolbarView = false;
    private UserDetail userDetail;
    private SwitchCompat scBlockUnblock, scMuteUnmuteUser;
    private MyPreference myDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_detail_new);
        activity_user_detail = (RelativeLayout) findViewById(R.id.rl_details);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(this);
        floatHeaderView = (HeaderView) findViewById(R.id.float_header_view);
        toolbarHeaderView = (HeaderView) findViewById(R.id.toolbar_header_view);

        realm = Realm.getDefaultInstance();

        // When the extra is missing, everything in the block below is skipped. No views are bound,
        // no listeners are attached and request stays null.
        userDetail = getIntent().getParcelableExtra("friend_detail");

        if (userDetail != null)
        {
            if (Connectivity.isConnected(UserDetailActivity.this))
            {
                AHttpRequest req = new AHttpRequest(this, new RequestCallback()
                {
                    @Override
                    public void onReqestComplete(final AHttpResponse response)
                    {
                        // The reply is used only if its root JSON has "last_seen". Binding the
                        // header views is posted to the UI thread.
                        if (response.getRootJsonObject().has("last_seen"))
                            UserDetailActivity.this.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        String lastseen_txt = response.getRootJsonObject().getString("last_seen");
                                        // Swaps the English day phrases for localized strings. For
                                        // example, "today at 10:15" becomes the R.string.today
                                        // text followed by " 10:15".
                                        lastseen_txt = lastseen_txt.replace("today at", getString(R.string.today));
                                        lastseen_txt = lastseen_txt.replace("yesterday at", getString(R.string.yesterday));

                                        toolbarHeaderView.bindTo(userDetail.getName(), Utils.fromHtml(lastseen_txt));
                                        floatHeaderView.bindTo(userDetail.getName(), Utils.fromHtml(lastseen_txt));
                                    } catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    }

                    @Override
                    public void onReqestError()
                    {
                        // If the request fails, the stored last-seen text is used instead, and a
                        // null value shows as an empty subtitle.
                        String lastseen_txt = userDetail.getLast_seen();
                        if (lastseen_txt == null)
                            lastseen_txt = "";
                        toolbarHeaderView.bindTo(userDetail.getName(), Utils.fromHtml(lastseen_txt));
                        floatHeaderView.bindTo(userDetail.getName(), Utils.fromHtml(lastseen_txt));
                    }
                });
                req.getLastSeen("" + userDetail.getUserId());
            }
            else
            {
                String lastseen_txt = userDetail.getLast_seen();
                if (lastseen_txt == null)
                    lastseen_txt = "";
                toolbarHeaderView.bindTo(userDetail.getName(), Utils.fromHtml(lastseen_txt));
                floatHeaderView.bindTo(userDetail.getName(), Utils.fromHtml(lastseen_txt));
            }

            manageActionBar();
            tvSetNotifiSound = (TextView) activity_user_detail.findViewById(R.id.tv_user_detail_set_notifi_sound);

            tvSetNotifiSound.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UserDetailActivity.this);
                    // The stored tone is turned into a preselected URI only when it is neither
                    // empty nor "silent", so the picker opens with nothing selected in those
                    // cases.
                    String existing = RealmAdapter.getCustomRingTone(1, userDetail.getUserId(), realm);
                    Uri existingUri = null;
                    if(!existing.equals("") && !existing.equals("silent"))
                        existingUri = Uri.parse(existing);

                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    // The default entry comes from the app's "notifications_ringtone" preference,
                    // with an app resource URI as the fallback. onActivityResult compares against
                    // this same expression.
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Uri.parse(
                            prefs.getString("notifications_ringtone", "android.resource://" + getPackageName()
                                    + "/2131230735")));

                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, UserDetailActivity.this.getResources().getString(R.string.setting_label_ringtone));
                    if(existingUri!=null) intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);

                    // Request code 5 is the only code that onActivityResult acts on.
                    startActivityForResult(intent, 5);
                }
            });

            myDetail = new MyPreference(this);
            TextView tvName = (TextView) activity_user_detail.findViewById(R.id.tv_name_user_detail);
            tvName.setText(userDetail.getName());

            TextView tvStatus = (TextView) activity_user_detail.findViewById(R.id.tv_status_user_detail);
            tvStatus.setText(userDetail.getStatus());

            TextView tvNo = (TextView) activity_user_detail.findViewById(R.id.tv_user_mobile_no);
            // Shown as code, a space, then number. The dial and add-contact actions join the two
            // without a space.
            tvNo.setText(userDetail.getPhoneCode() + " " + userDetail.getPhoneNo());

            scBlockUnblock = (SwitchCompat) activity_user_detail.findViewById(R.id.switch_compat);
            // The switch is set here, before its listener is attached, so loading the stored state
            // sends no block request and shows no toast.
            scBlockUnblock.setChecked(RealmAdapter.isUserBlocked(userDetail.getUserId(), realm));

            scMuteUnmuteUser = (SwitchCompat) activity_user_detail.findViewById(R.id.sc_mute_unmute_user);
            scMuteUnmuteUser.setChecked(RealmAdapter.isChatMuted(1, userDetail.getUserId(), realm));

            ImageView ivPic = (ImageView) findViewById(R.id.iv_user_pic_user_detail);
            ivPic.setOnClickListener(this);
            // A photo is loaded only for a non-blank image path. On a load error the profile
            // drawable is shown, and both disk caches are used.
            if (userDetail.getImage() != null &&
                    userDetail.getImage().trim().length() != 0)
            {
                Glide.with(getApplicationContext()).load(
                        "https://chatapp.example/images/" + userDetail.getImage())
                        .error(R.drawable.profile)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivPic);
            }

            activity_user_detail.findViewById(R.id.iv_dial_number_user_detail).setOnClickListener(this);
            activity_user_detail.findViewById(R.id.tv_user_chat_list_view).setOnClickListener(this);
            activity_user_detail.findViewById(R.id.iv_add_user).setOnClickListener(this);
            activity_user_detail.findViewById(R.id.ll_user_detail_gallery_media).setOnClickListener(this);

            // The activity is the callback, so the server's block state arrives in
            // onReqestComplete. The same object is reused by onCheckedChanged to send blockUser.
            request = new AHttpRequest(this, this);
            request.blocked_control_user(
                    String.valueOf(myDetail.getDetail().getUserId()),
                    String.valueOf(userDetail.getUserId()));

            // From now on any change to the switch runs onCheckedChanged. That includes the
            // setChecked calls onReqestComplete makes when the server state differs.
            scBlockUnblock.setOnCheckedChangeListener(this);

            scMuteUnmuteUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                {
                    // If the Realm write fails, the switch is set back to its previous position.
                    if(RealmAdapter.muteOrUnMuteChat(1, userDetail.getUserId(), isChecked, realm))
                        AppLog.Log(TAG, "onReqestError", "muteunmuteuser success");
                    else
                    {
                        // The listener is removed during the revert so that setChecked(!isChecked)
                        // does not write Realm again. Here this is the anonymous listener itself,
                        // so the same one is attached again.
                        scMuteUnmuteUser.setOnCheckedChangeListener(null);
                        scMuteUnmuteUser.setChecked(!isChecked);
                        scMuteUnmuteUser.setOnCheckedChangeListener(this);
                    }
                }
            });
        }
    }

    /**
     * Uses the layout's Toolbar as the action bar with an up arrow and an empty title, since the
     * header views show the name. On API 21 and later, the status bar color is set after the
     * window is allowed to draw system bar backgrounds and translucency is cleared, as
     * setStatusBarColor requires.
     */
    private void manageActionBar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //enable back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // Status bar color
        if (Build.VERSION.SDK_INT >= 21)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.primaryDark));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow just finishes this activity, returning to whatever screen started it.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_user_pic_user_detail:
            {
                // Treats a blank image path and the default path "users/default.jpg" as no photo.
                // In that case it shows a toast instead of opening the viewer.
                if ((userDetail.getImage() == null || userDetail.getImage().trim().length() == 0) ||
                        userDetail.getImage().equals("users/default.jpg"))
                {
                    Utils.showToast(getString(R.string.text_no_photo), this);
                    return;
                }
                // The full-screen viewer gets the same base URL that Glide uses for the thumbnail.
                Intent intent = new Intent(this, FullScreenImage_picasso.class);
                intent.putExtra("image_url",
                        "https://chatapp.example/images/" + userDetail.getImage());
                startActivity(intent);
                break;
            }

            case R.id.ll_user_detail_gallery_media:
            {
                Intent intent = new Intent(this, UserDetailGalleryActivity.class);
                intent.putExtra("friend_detail", userDetail);
                startActivity(intent);
                break;
            }

            case R.id.tv_user_chat_list_view:
            {
                // This returns to the screen that opened the profile by finishing it.
                finish();
                break;
            }

            case R.id.iv_dial_number_user_detail:
            {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Code and number are joined directly. For example, "91" and "9876543210" give
                // "tel:919876543210", which opens the dialer without placing the call.
                intent.setData(Uri.parse("tel:" + userDetail.getPhoneCode() + userDetail.getPhoneNo()));
                startActivity(intent);
                break;
            }

            case R.id.iv_add_user:
            {
                // Opens the contacts insert screen with an empty name and the joined phone number
                // filled in. onActivityResult ignores request code 1000.
                Intent intentContact = new Intent(Intent.ACTION_INSERT);
                intentContact.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intentContact.putExtra(ContactsContract.Intents.Insert.NAME, "");
                intentContact.putExtra
                (
                        ContactsContract.Intents.Insert.PHONE,
                        userDetail.getPhoneCode() + userDetail.getPhoneNo()
                );
                int PICK_CONTACT = 1000;
                startActivityForResult(intentContact, PICK_CONTACT);
                break;
            }
        }
    }

    /**
     * Created in onCreate only when the extra was present. onCheckedChanged depends on it for the
     * block request.
     */
    AHttpRequest request;

    @Override
    public void onReqestComplete(final AHttpResponse response)
    {
        // blocked_control_user answers on its worker thread. The switch, whose listener writes the
        // activity's Realm and shows toasts, is synced on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onReqestComplete(response);
                }
            });
            return;
        }
        // Opens a separate Realm instance for this reply and closes it at the end of the method,
        // so the activity's own instance is left as it is.
        Realm bgRealm = Realm.getDefaultInstance();

        AppLog.Log(TAG, "onReqestError", "response :: " + response.getRootJsonObject().toString());

        if (response != null)
        {
            try
            {
                // A "message" of "0" means not blocked. Any other value is stored as blocked. The
                // switch is changed only when it differs from the server.
                if (response.getRootJsonObject().getString("message").equals("0"))
                {
                    RealmAdapter.blockUnblockUser(userDetail.getUserId(), false, bgRealm);
                    if (scBlockUnblock.isChecked())
                        scBlockUnblock.setChecked(false);
                }
                else
                {
                    RealmAdapter.blockUnblockUser(userDetail.getUserId(), true, bgRealm);
                    if (!scBlockUnblock.isChecked())
                    {
                        scBlockUnblock.setChecked(true);
                    }
                }
            } catch (JSONException e)
            {
                // If "message" is missing, Realm and the switch keep their state, and the Realm is
                // still closed below.
                e.printStackTrace();
            }
        }

        if (bgRealm != null && !bgRealm.isClosed())
            bgRealm.close();
    }

    @Override
    public void onReqestError()
    {
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        // Checked stores the block in Realm, sends blockUser with "true" and shows a toast.
        // setChecked(true) does not call the listener again because the state is unchanged.
        if (isChecked)
        {
            try
            {
                RealmAdapter.blockUnblockUser(userDetail.getUserId(), true, realm);

                request.blockUser(
                        String.valueOf(myDetail.getDetail().getUserId()),
                        String.valueOf(userDetail.getUserId()),
                        "true");


                Toast.makeText(getApplicationContext(), getResources().getString(
                        R.string.user_blocked), Toast.LENGTH_SHORT).show();
                scBlockUnblock.setChecked(true);

            } catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), getResources().getString(
                        R.string.user_blocked_unsuccess), Toast.LENGTH_SHORT).show();
                scBlockUnblock.setChecked(false);
            }
        }
        else
        {
            try
            {
                RealmAdapter.blockUnblockUser(userDetail.getUserId(), false, realm);
                // This is a local request object built from the context alone, and it hides the
                // field. It sends the status query and the unblock as "false".
                AHttpRequest request = new AHttpRequest(UserDetailActivity.this);
                request.blocked_control_user(
                        String.valueOf(myDetail.getDetail().getUserId()),
                        String.valueOf(userDetail.getUserId()));
                request.blockUser(String.valueOf(myDetail.getDetail().getUserId()),
                        String.valueOf(userDetail.getUserId()),
                        "false");
                Toast.makeText(getApplicationContext(), getResources().getString(
                        R.string.user_unblocked), Toast.LENGTH_SHORT).show();
                scBlockUnblock.setChecked(false);
            }

            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), getResources().getString(
                        R.string.user_unblocked_failed), Toast.LENGTH_SHORT).show();
                scBlockUnblock.setChecked(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the tone picker's request code 5 with RESULT_OK is handled, so a cancelled picker
        // leaves the stored tone unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 5)
        {
            // The picker is allowed to offer Silent, and choosing it returns a null URI, which is
            // handled in the else branch below.
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
           /*
            *set the custom notification sound...
            * Store these path in db access it when notification is consturcting.
            * */

            if (uri != null)
            {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

                // Whether or not the pick matches the default tone from preferences, its URI
                // string is stored for this contact in the same way.
                if (uri.toString().equals(
                        prefs.getString("notifications_ringtone", "android.resource://" + getPackageName()
                                + "/2131230735")))
                {
                    if (RealmAdapter.setCustomRingtone(1, userDetail.getUserId(), uri.toString(), realm))
                    {
                        AppLog.Log(TAG, "onActivityResult", "setcustomnotifisoundsuccess");
                        Toast.makeText(this, getResources().getString(R.string.text_success), Toast.LENGTH_SHORT).show();
                    }
                }

                else
                {
                    if (RealmAdapter.setCustomRingtone(1, userDetail.getUserId(), uri.toString(), realm))
                    {
                        AppLog.Log(TAG, "onActivityResult", "setcustomnotifisoundsuccess");
                        Toast.makeText(this, getResources().getString(R.string.text_success), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            else
            {
                // Stores "silent", which the tone listener in onCreate treats as no existing
                // selection.
                if (RealmAdapter.setCustomRingtone(1, userDetail.getUserId(), "silent", realm))
                {
                    AppLog.Log(TAG, "onActivityResult", "setcustomnotifisoundsuccess");
                    Toast.makeText(this, getResources().getString(R.string.text_success), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset)
    {
        // The fraction collapsed is the absolute offset divided by the scroll range. For example,
        // with a range of 400, an offset of -400 gives 1.0 and shows the toolbar header, while
        // -200 gives 0.5 and hides it. With a range of 0 the result is NaN, both tests are false
        // and nothing changes.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(offset) / (float) maxScroll;

        if (percentage == 1f && isHideToolbarView)
        {
            toolbarHeaderView.setVisibility(View.VISIBLE);
            isHideToolbarView = !isHideToolbarView;

        }
        else if (percentage < 1f && !isHideToolbarView)
        {
            toolbarHeaderView.setVisibility(View.GONE);

            isHideToolbarView = !isHideToolbarView;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Closes the Realm opened in onCreate. The listeners and onActivityResult must not run
        // after this point.
        if (realm != null && !realm.isClosed())
            realm.close();

        super.onDestroy();
    }
}
