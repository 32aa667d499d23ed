/*
 * Shows the details of a group passed in the host activity's intent under "friend_detail": its
 * name, message-sending mode, picture, a mute switch and a notification-sound picker, with the
 * settings row shown only to the group admin. Mute state and custom ringtone are read and written
 * through RealmAdapter on a Realm instance opened in onCreateView and closed in onDestroy. Clicks
 * go through onClick to a gallery screen, a settings editor, a full-screen image viewer or the
 * leave-group request. The leave request answers through onReqestComplete, which deletes the group
 * locally and returns to the chat list, while ringtone and settings results come back through
 * onActivityResult.
 */
package com.zaltalix.bowerchat.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltalix.bowerchat.ChatlistActivity;
import com.zaltalix.bowerchat.CreateNewGroupActivity;
import com.zaltalix.bowerchat.FullScreenImage_picasso;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.UserDetailGalleryActivity;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.zaltalix.bowerchat.models.UserDetail;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

public class TabGroupDetails extends Fragment implements View.OnClickListener, RequestCallback {
	/**
	 * Request code for the settings editor, matched again in onActivityResult.
	 */
	private static final int CHANGE_GROUP_SETTINGS = 106;
	private static final String TAG = TabGroupDetails.class.getSimpleName();
	/**
	 * Opened only when a group was passed in, so it can stay null; onDestroy checks for that
	 * before closing.
	 */
	Realm realm;
	/**
	 * Cached root view, built once and returned on every later onCreateView call.
	 */
	View v;
	Picasso picasso;
	/**
	 * Its user id is used as the group id in every RealmAdapter call and in the leave request.
	 */
	private UserDetail groupDetail;
	private UserDetail myDetail;
	/**
	 * Created by deleteAndExitGroup and dismissed in onReqestComplete.
	 */
	private ProgressDialog pd;
	private SwitchCompat scMuteUnmuteUser;
	TextView tvSetNotifiSound;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Returning the cached view keeps the layout and the listeners attached the first time,
		// instead of inflating again.
		if (v != null) {
			return v;
		}
		v = inflater.inflate(R.layout.tab_group_detail_group_detail, container, false);
		picasso = Picasso.with(getActivity());
		myDetail = new MyPreference(getActivity()).getDetail();


		// Without this extra the method returns the bare layout below, with realm still null and
		// no listeners attached.
		groupDetail = getActivity().getIntent().getParcelableExtra("friend_detail");

		if (groupDetail == null)
			return v;

		realm = Realm.getDefaultInstance();
		scMuteUnmuteUser = (SwitchCompat) v.findViewById(R.id.sc_mute_unmute_user);
		// The stored state is applied before the listener is attached, so this setChecked does not
		// trigger a write.
		scMuteUnmuteUser.setChecked(RealmAdapter.isChatMuted(2, groupDetail.getUserId(), realm));
		scMuteUnmuteUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// When the write fails, the switch is set back to its previous position.
				if (RealmAdapter.muteOrUnMuteChat(2, groupDetail.getUserId(), isChecked, realm)) {
					AppLog.Log(TAG, "onCreateView", "muteunmutegroup success");
				} else {
					// Here "this" is the anonymous listener itself; detaching it while reverting
					// stops setChecked from starting a second write, and it is attached again
					// right after.
					scMuteUnmuteUser.setOnCheckedChangeListener(null);
					scMuteUnmuteUser.setChecked(!isChecked);
					scMuteUnmuteUser.setOnCheckedChangeListener(this);
				}

			}
		});

		tvSetNotifiSound= (TextView) v.findViewById(R.id.tv_user_detail_set_notifi_sound);

		tvSetNotifiSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// An empty string or "silent" gives no current tone, so the picker opens with
				// nothing preselected.
				String custom_ringtone = RealmAdapter.getCustomRingTone(2, groupDetail.getUserId(), realm);


				Uri currentTone = null;
				if (!custom_ringtone.equals("") && !custom_ringtone.equals("silent"))
					currentTone = Uri.parse(custom_ringtone);

				Intent ringTunePickerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				// The default tone comes from the shared preference "notifications_ringtone", with
				// a fallback resource URI built from the package name; onActivityResult compares
				// against the same value.
				ringTunePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Uri.parse(prefs.getString("notifications_ringtone", "android.resource://" + getActivity().getPackageName() + "/2131230735")));
				ringTunePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				ringTunePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.setting_label_ringtone));
				if (currentTone != null) {
					ringTunePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentTone);
				}
				ringTunePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
				// Request code 5 is matched in onActivityResult, where the picked tone is stored.
				startActivityForResult(ringTunePickerIntent, 5);
			}
		});
		RelativeLayout rlGroupSettings = (RelativeLayout) v.findViewById(R.id.rl_group_settings);
		View vwDivider =  v.findViewById(R.id.viewChatItemDividerSettings);
		// Ids are compared with ==; only the admin sees the settings row and its divider.
		if (myDetail.getUserId() == groupDetail.getAdminID()) {
			rlGroupSettings.setVisibility(View.VISIBLE);
			vwDivider.setVisibility(View.VISIBLE);
		} else {
			rlGroupSettings.setVisibility(View.GONE);
			vwDivider.setVisibility(View.GONE);
		}
		TextView tvGroupName = (TextView) v.findViewById(R.id.tv_group_name_group_detail);
		tvGroupName.setText(groupDetail.getName());

		TextView tvGroupType = (TextView) v.findViewById(R.id.tv_group_type);

		// The two flags select the label: (1, 0) means only the admin can send, (0, 1) means
		// messages go only to the admin, and any other pair, including (1, 1), shows the normal
		// group type.
		if (groupDetail.getCannotSendMessage() == 1 && groupDetail.getCanSendToAdmin() == 0) {
			tvGroupType.setText(getResources().getString(R.string.group_just_admin_can_send_message));

		} else if (groupDetail.getCannotSendMessage() == 0 && groupDetail.getCanSendToAdmin() == 1) {
			tvGroupType.setText(getResources().getString(R.string.group_messages_will_be_send_to_just_admin));
		} else {
			tvGroupType.setText(getResources().getString(R.string.group_normal_group_type));

		}

		v.findViewById(R.id.btn_delete_and_exit_group).setOnClickListener(this);
		v.findViewById(R.id.tv_change_group_setting).setOnClickListener(this);
		v.findViewById(R.id.ll_user_detail_gallery_media).setOnClickListener(this);

		final ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_group_pic_group_detail);

		ivIcon.setOnClickListener(this);
		// The picture is first loaded normally; if that fails, onError loads it again with the
		// OFFLINE policy, so it is served only from Picasso's cache, and the error drawable shows
		// if that fails too.
		picasso.load("https://media.example/images/" + groupDetail.getImage()).placeholder(R.drawable.ic_camera_black_48dp).error(R.drawable.ic_camera_grey600_48dp).into(ivIcon, new Callback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError() {
				// Fall back to the cached copy
				picasso.load("https://media.example/images/" + groupDetail.getImage()).placeholder(R.drawable.ic_camera_black_48dp).error(R.drawable.ic_camera_grey600_48dp).networkPolicy(NetworkPolicy.OFFLINE).into(ivIcon);
			}
		});
		return v;
	}

	@Override
	public void onDestroy() {
		if (realm != null && !realm.isClosed())
			realm.close();
		super.onDestroy();
	}

	private void friendGallery() {
		Intent personGallery = new Intent(getActivity(), UserDetailGalleryActivity.class);
		// Passed under the same key this fragment reads, so the gallery receives the same group
		// object.
		personGallery.putExtra("friend_detail", groupDetail);
		startActivity(personGallery);
	}


	private void changeGroupSettings() {
		Intent i = new Intent(getActivity(), CreateNewGroupActivity.class);
		i.putExtra("friend_detail", groupDetail);
		i.putExtra("change_group_settings", true);
		// A RESULT_OK from the editor closes this screen in onActivityResult.
		startActivityForResult(i, CHANGE_GROUP_SETTINGS);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_change_group_setting:
				changeGroupSettings();
				break;
			case R.id.btn_delete_and_exit_group:
				deleteAndExitGroup();
				break;

			case R.id.ll_user_detail_gallery_media:
				friendGallery();
				break;
			case R.id.iv_group_pic_group_detail:
				// The picture opens full screen only if its path is non-null, not blank and not
				// the default image path; otherwise a no-photo toast is shown.
				if (groupDetail.getImage() != null && groupDetail.getImage().trim().length() != 0 && !groupDetail.getImage().equals("users/default.jpg")) {
					Intent intent = new Intent(getActivity(), FullScreenImage_picasso.class);
					intent.putExtra("image_url", "https://media.example/images/" + groupDetail.getImage());
					startActivity(intent);
				} else {
					Utils.showToast(getString(R.string.text_no_photo), getActivity());
				}
				break;

		}
	}

	private void deleteAndExitGroup() {
		// When offline, nothing happens: no dialog is shown and no message is given.
		if (Utils.isOnline(getActivity())) {
			pd = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.please_wait));

			AHttpRequest aHttpRequest = new AHttpRequest(getActivity(), this);
			// Both ids are sent as decimal strings.
			aHttpRequest.removeAndExitGroup(myDetail.getUserId() + "", groupDetail.getUserId() + "");
		}

	}

	@Override
	public void onReqestComplete(AHttpResponse response) {
		// The dismissal is posted to the UI thread because dialogs must be touched from there.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pd != null && pd.isShowing())
					pd.dismiss();
			}
		});

		if (response != null) {
			// A separate Realm is opened and closed here instead of using the field, because Realm
			// instances are confined to the thread that opened them.
			Realm bgRealm = Realm.getDefaultInstance();
			RealmAdapter.deleteGroupAndMembers(groupDetail.getUserId(), bgRealm);
			if (bgRealm != null && !bgRealm.isClosed())
				bgRealm.close();
			Intent intent = new Intent(getActivity(), ChatlistActivity.class);
			// CLEAR_TOP brings an existing chat list activity forward and removes the activities
			// above it, and finishing the host then removes this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();

		}
	}

	@Override
	public void onReqestError() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (CHANGE_GROUP_SETTINGS == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// Passes RESULT_OK on to the caller of the host activity so it can tell the group
				// settings changed.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		} else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {

			Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// Both branches store the picked URI the same way, so a tone equal to the default
				// preference is still saved as a custom tone for this group.
				if (uri.toString().equals(prefs.getString("notifications_ringtone", "android.resource://" + getActivity().getPackageName() + "/2131230735"))) {
					if (RealmAdapter.setCustomRingtone(2, groupDetail.getUserId(), uri.toString(), realm)) {
						AppLog.Log(TAG, "onActivityResult", "setcustomnotifisound success");
						Toast.makeText(getActivity(), getResources().getString(R.string.text_success), Toast.LENGTH_SHORT).show();
					}
				} else {
					if (RealmAdapter.setCustomRingtone(2, groupDetail.getUserId(), uri.toString(), realm)) {
						AppLog.Log(TAG, "onActivityResult", "setcustomnotifisound success");
						Toast.makeText(getActivity(), getResources().getString(R.string.text_success), Toast.LENGTH_SHORT).show();

					}
				}
			} else {    // Silence picked or something else gone wrong
				// "silent" is the marker value that the picker launcher skips when choosing the
				// preselected tone.
				if (RealmAdapter.setCustomRingtone(2, groupDetail.getUserId(), "silent", realm)) {
					AppLog.Log(TAG, "onActivityResult", "setcustomnotifisound success");
					Toast.makeText(getActivity(), getResources().getString(R.string.text_success), Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

}
