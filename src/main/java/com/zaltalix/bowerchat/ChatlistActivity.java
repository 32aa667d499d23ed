package com.zaltalix.bowerchat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltalix.bowerchat.adapter.LatestChatAdapter;
import com.zaltalix.bowerchat.adapter.MainScreenPagerAdapter;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.event.UpdateUnreadMessage;
import com.zaltalix.bowerchat.fragments.TabChatListFragment;
import com.zaltalix.bowerchat.fragments.TabContactsFragment;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.services.ChatService;
import com.zaltalix.bowerchat.services.ContactUpdateServices;
import com.zaltalix.bowerchat.xmpp.XmppManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.readystatesoftware.viewbadger.BadgeView;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smackx.iqregister.AccountManager;

public class ChatlistActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = ChatlistActivity.class.getSimpleName();
	private static boolean RUN_ONCE = true;
	Realm realm;
	private RecyclerView lvPastChats;
	private LatestChatAdapter mPastChatAdapter;
	private Dialog mOptionsDialog;
	DialogPlus dialogSettings;
	private ImageButton mFabButton;
	private List<UserDetail> pastChatList;
	private UserDetail myDetail;
	private MessageUpdateReciever mreceiver;
	private MessageInsertReceiver mireceiver;
	private ContactReceiver creceiver;
	private SearchView search;
	private FloatingActionMenu menuGreen;
	FloatingActionButton btnChat, btnGroupChat, btnBroadcastChat;
	protected AccountManager accountManager;
	public String regid;
	XMPPConnection connection;
	PacketFilter filter;
	XmppManager xmppManager;
	MyApplication myApp;
	public static final int USER_OFFLINE = 0;
	public static final int USER_ONLINE = 1;
	BadgeView badgeTwo;
	Toolbar toolbar;

	ViewPager pager;
	private TabLayout tabLayout;
	SwipeRefreshLayout swipeLayout;
	MainScreenPagerAdapter adapter;
	private int groupBadgeCount = 0;
	private int chatBadgeCount = 0;


	private void setupViewPager(ViewPager viewPager) {
		final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(new TabChatListFragment(), getResources().getString(R.string.tab_chats));
		adapter.addFragment(new TabContactsFragment(), getResources().getString(R.string.tab_contacts));
		viewPager.setAdapter(adapter);


	}

	private void setupTabIcons() {

		LinearLayout tabTwoLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
		ImageView ivTabTwoIcon = (ImageView) tabTwoLayout.findViewById(R.id.iv_tab_icon);
		final TextView tabTwo = (TextView) tabTwoLayout.findViewById(R.id.tv_tab);


		final TextView tvBadgeTwo = (TextView) tabTwoLayout.findViewById(R.id.tv_badge_text);
		badgeTwo = new BadgeView(this, tvBadgeTwo);
		badgeTwo.setBadgePosition(R.id.tv_badge_text);
		badgeTwo.setTextSize(10);
		badgeTwo.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary));
		badgeTwo.setBackgroundResource(R.drawable.round_white);
		badgeTwo.setText("12");
		badgeTwo.setVisibility(View.GONE);
		badgeTwo.hide();
		tabTwo.setText(getResources().getString(R.string.tab_chats));
		tabTwo.setTextSize(12);
		ivTabTwoIcon.setImageResource(R.drawable.ic_action_action_tab_chat_icon);


		tabLayout.getTabAt(0)
				.setCustomView(tabTwoLayout);

		LinearLayout tabThreeLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
		ImageView ivTabThreeIcon = (ImageView) tabThreeLayout.findViewById(R.id.iv_tab_icon);
		final TextView tabThree = (TextView) tabThreeLayout.findViewById(R.id.tv_tab);
		tabThree.setText(getResources().getString(R.string.tab_contacts));
		tabThree.setTextSize(12);
		final TextView tvBadgeThree = (TextView) tabThreeLayout.findViewById(R.id.tv_badge_text);
		tvBadgeThree.setVisibility(View.GONE);
		ivTabThreeIcon.setImageResource(R.drawable.ic_action_action_tab_users_active);
		tabLayout.getTabAt(1)
				.setCustomView(tabThreeLayout);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.Log(TAG, "onCreate", ">>>>>>>>>>ChatListActivity OnCreate <<<<<<<<<<<<<<<<<<<<");

		setContentView(R.layout.activity_chatlist);

		realm = Realm.getDefaultInstance();
		myDetail = new MyPreference(ChatlistActivity.this).getDetail();


		final File folder = new File(Environment.getExternalStorageDirectory()
				+ File.separator
				+ "BowerChat"
				+ File.separator
				+ "bower_images_profiles");
		// mkdirs also creates the BowerChat folder when it does not exist yet. The .nomedia file
		// keeps the media scanner out of the folder.
		if (!folder.exists()) {

			folder.mkdirs();

			File nomedia = new File(folder + File.separator + ".nomedia");
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		final String imageProfilePath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator
				+ "BowerChat" + File.separator + "bower_images_profiles" + File.separator + Utils.getImageName(myDetail.getImage());


		AppLog.Log(TAG, "onCreate", imageProfilePath);


		// The profile image is downloaded only when no file with its derived name exists yet.
		if (!new File(imageProfilePath).exists()) {
			AppLog.Log(TAG, "onCreate", "girdi mi!!!");


			try {
				new fetchImages(ChatlistActivity.this).execute("https://images.example/circle.php?imagesrc=", myDetail.getImage(), String.valueOf(myDetail.getUserId()));
			} catch (Exception e) {
			}
		}


		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.app_name));
		setSupportActionBar(toolbar);

		// For android Lollipop
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.primaryDark));
		}


		createNoMediaFiles();
		fetchAllContactAndSendItServer();

		final UserDetail friendDetail = getIntent().getParcelableExtra("friend_detail");
		// Launched with "friend_detail", the activity opens that chat after one second on top of
		// this list.
		if (friendDetail != null) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(ChatlistActivity.this, ChatActivity.class);
					i.putExtra("friend_detail", friendDetail);
					startActivity(i);
				}
			}, 1000);
		}

		menuGreen = (FloatingActionMenu) findViewById(R.id.menu_green);
		btnChat = (FloatingActionButton) findViewById(R.id.btn_chat);
		btnGroupChat = (FloatingActionButton) findViewById(R.id.btn_group_chat);
		btnBroadcastChat = (FloatingActionButton) findViewById(R.id.btn_broadcast_chat);
		btnChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent userListIntent = new Intent(ChatlistActivity.this, UserListActivity.class);
				startActivity(userListIntent);


			}
		});
		btnGroupChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent groupIntent = new Intent(ChatlistActivity.this, CreateNewGroupActivity.class);
				startActivity(groupIntent);

			}
		});
		btnBroadcastChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent broadcastIntent = new Intent(ChatlistActivity.this, SelectBroadcastUserList.class);
				startActivity(broadcastIntent);

			}
		});


		pager = (ViewPager) findViewById(R.id.pager);
		setupViewPager(pager);

		// setupTabIcons must follow setupWithViewPager. The tabs are created from the adapter
		// pages there, so getTabAt(0) and getTabAt(1) would be null before it.
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(pager);
		setupTabIcons();
		// With the two pages added in setupViewPager, a limit of 5 keeps both fragments alive
		// while the other tab is shown.
		pager.setOffscreenPageLimit(5);
		pager.setCurrentItem(0);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {

				// The floating menu is visible only on the chats tab at position 0. Every other
				// position hides it.
				pager.setCurrentItem(tab.getPosition());
				if (tab.getPosition() == 1 || tab.getPosition() == 2) {
					menuGreen.setVisibility(View.GONE);
				} else {
					menuGreen.setVisibility(View.VISIBLE);
				}
				if (tab.getPosition() == 5) {

				} else {

				}
				if (tab.getPosition() == 0) {
				} else {
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});


		createCustomAnimation();

		manageRegisterId();
		startXmppChatService();
		registerRecievers();
		updateGroupsDetails();


	}

	private void createCustomAnimation() {

		AnimatorSet set = new AnimatorSet();

		ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(menuGreen.getMenuIconView(), "scaleX", 1.0f, 0.2f);
		ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(menuGreen.getMenuIconView(), "scaleY", 1.0f, 0.2f);

		ObjectAnimator scaleInX = ObjectAnimator.ofFloat(menuGreen.getMenuIconView(), "scaleX", 0.2f, 1.0f);
		ObjectAnimator scaleInY = ObjectAnimator.ofFloat(menuGreen.getMenuIconView(), "scaleY", 0.2f, 1.0f);

		scaleOutX.setDuration(50);
		scaleOutY.setDuration(50);

		scaleInX.setDuration(150);
		scaleInY.setDuration(150);

		// The icon is swapped at the start of the scale-in, while it is still at 0.2 scale, using
		// the menu's open state at that moment.
		scaleInX.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				menuGreen.getMenuIconView().setImageResource(menuGreen.isOpened()
						? R.drawable.ic_close
						: R.drawable.ic_plus_white_36dp);
			}
		});

		// Scale-out (50 ms) runs both axes together, then scale-in (150 ms) starts after it.
		set.play(scaleOutX).with(scaleOutY);
		set.play(scaleInX).with(scaleInY).after(scaleOutX);
		set.setInterpolator(new OvershootInterpolator(2));

		menuGreen.setIconToggleAnimatorSet(set);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		AppLog.Log(TAG, "onCreateOptionsMenu", ">>>>>>>>>>ChatListActivity onCreateOptionsMenu <<<<<<<<<<<<<<<<<<<<");
		getMenuInflater().inflate(R.menu.chat_list, menu);

		SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Get the SearchView and set the searchable configuration
		search = (SearchView) menu.findItem(R.id.search).getActionView();
		search.setSearchableInfo(manager.getSearchableInfo(getComponentName()));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.action_popup_settings:
				float actionBarHeight = 0;
				try {
					TypedValue tv = new TypedValue();
					if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
						actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
					}
				} catch (Exception e) {
					e.getMessage();
				}

				dialogSettings = DialogPlus.newDialog(this)
						.setContentHolder(new ViewHolder(R.layout.dialog_chatlist_menu))
						.setMargin(0, 0, 0, 0)
						.setGravity(Gravity.TOP)
						.setExpanded(false)
						.create();
				// Binding Click events
				dialogSettings.findViewById(R.id.tv_chatlist_bildirimler).setOnClickListener(this);
				dialogSettings.findViewById(R.id.tv_chatlist_delete_all).setOnClickListener(this);
				dialogSettings.findViewById(R.id.tv_chatlist_arsiv).setOnClickListener(this);
				dialogSettings.findViewById(R.id.tv_chatlist_durum).setOnClickListener(this);
				dialogSettings.findViewById(R.id.tv_chatlist_puanlama).setOnClickListener(this);
				dialogSettings.findViewById(R.id.tv_chatlist_invite).setOnClickListener(this);
				dialogSettings.findViewById(R.id.tv_chatlist_studio).setOnClickListener(this);
				dialogSettings.findViewById(R.id.tv_chatlist_profile).setOnClickListener(this);

				dialogSettings.show();
				break;
			case R.id.action_new_message2:
				Intent userListIntent = new Intent(ChatlistActivity.this, UserListActivity.class);
				startActivity(userListIntent);
				break;
			case R.id.action_new_group2:
				Intent groupIntent = new Intent(ChatlistActivity.this, CreateNewGroupActivity.class);
				startActivity(groupIntent);
				break;
			case R.id.action_new_broadcast:
				Intent broadcastIntent = new Intent(ChatlistActivity.this, SelectBroadcastUserList.class);
				startActivity(broadcastIntent);
				break;
			case R.id.action_status:
				Intent statusIntent = new Intent(this, StatusActivity.class);
				startActivity(statusIntent);
				break;

			case R.id.action_organize:
				organizeChats();
				break;
			case R.id.action_favorites:
				Intent intent = new Intent(this, FavouritesActivity.class);
				startActivity(intent);
				break;
			case R.id.action_info:
				Intent settingsIntent = new Intent(this, SettingsActivity.class);
				startActivity(settingsIntent);
				break;

		}

		return super.onOptionsItemSelected(item);
	}

	private void organizeChats() {
		final AlertDialog.Builder builderSingle = new AlertDialog.Builder(ChatlistActivity.this);
		builderSingle.setTitle(getString(R.string.popup_select));

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ChatlistActivity.this, android.R.layout.simple_list_item_1);
		arrayAdapter.add(getString(R.string.delete_all_chats));

		builderSingle.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The adapter holds a single entry, so index 0 is the only choice and it leads to
				// the delete confirmation.
				if (which == 0) {
					deleteChats();
				}
			}
		});
		builderSingle.show();

	}

	private void deleteChats() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ChatlistActivity.this);

		builder.setMessage(getResources().getString(R.string.do_you_want_to_remove_all_chats))
				.setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// After deleting, "message_update" makes MessageUpdateReciever
								// recount the tab badges, and any other listener of that action
								// refresh.
								RealmAdapter.deleteAllChats(realm);
								Intent intent = new Intent("message_update");
								LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
										intent);

							}
						})
				.setNegativeButton(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy. The action strings must match the ones
	 * senders broadcast.
	 */
	private void registerRecievers() {
		mreceiver = new MessageUpdateReciever();
		mireceiver = new MessageInsertReceiver();
		creceiver = new ContactReceiver();
		IntentFilter filter = new IntentFilter("contact_list_updated");
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.registerReceiver(creceiver, filter);
		IntentFilter filter1 = new IntentFilter("message_update");
		lbm.registerReceiver(mreceiver, filter1);
		IntentFilter filter2 = new IntentFilter("message_insert");
		lbm.registerReceiver(mireceiver, filter2);

	}
	@Override
	protected void onStart() {
		AppLog.Log(TAG, "onStart", ">>>>>>>>>>ChatListActivity onStart <<<<<<<<<<<<<<<<<<<<");
		// RUN_ONCE is static, so the toast appears once per process, not once per activity
		// instance. Recreating the activity does not show it again.
		if (RUN_ONCE) {
			RUN_ONCE = false;
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.chat_list_toast_message), Toast.LENGTH_LONG).show();
		}
		super.onStart();
		// Must stay paired with the unregister in onStop. EventBus rejects registering the same
		// subscriber twice.
		EventBus.getDefault().register(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		setTabBadges();
		AppLog.Log(TAG, "onResume", ">>>>>>>>>>ChatListActivity OnResume <<<<<<<<<<<<<<<<<<<<");
		if (search != null) {
		}
		setLastSeen(USER_ONLINE);


	}

	/**
	 * loginStatus is USER_ONLINE (1) from onResume and USER_OFFLINE (0) from onPause and
	 * onDestroy. The user id and admin id are sent as strings.
	 */
	private void setLastSeen(int loginStatus) {
		AHttpRequest aHttpRequest = new AHttpRequest(this);
		aHttpRequest.setLastSeen("" + myDetail.getUserId(), "" + loginStatus, String.valueOf(myDetail.getAdminID()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		setLastSeen(USER_OFFLINE);
	}

	private void fetchAllContactAndSendItServer() {
		Intent intent = new Intent(this, ContactUpdateServices.class);
		startService(intent);
	}

	/**
	 * Recomputes the unread count for the chats tab badge. It must be called on the main thread,
	 * because realm was opened there in onCreate and a Realm instance is bound to the thread that
	 * opened it. The receivers (via LocalBroadcastManager), the MAIN-mode EventBus subscriber and
	 * onResume all call it on that thread.
	 */
	public void setTabBadges() {
		groupBadgeCount = RealmAdapter.getUnreadMessagesCountForTabBadges(myDetail.getUserId(), 2, realm);
		AppLog.Log(TAG, "setTabBadges", "Group Badge Count" + String.valueOf(groupBadgeCount));
		chatBadgeCount = RealmAdapter.getUnreadMessagesCountForTabBadges(myDetail.getUserId(), 1, realm);
		AppLog.Log(TAG, "setTabBadges", "Chat Badge Count" + String.valueOf(chatBadgeCount));
		// The single chats badge shows group and one-to-one unread counts together: 3 group plus 4
		// chat unread shows "7". A total of 0 hides the badge.
		chatBadgeCount = groupBadgeCount + chatBadgeCount;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (chatBadgeCount != 0) {
					badgeTwo.setVisibility(View.VISIBLE);
					badgeTwo.setText(String.valueOf(chatBadgeCount));
					badgeTwo.show();
				} else {
					badgeTwo.setVisibility(View.GONE);
					badgeTwo.hide();

				}
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, ChatActivity.class);
		startActivity(i);
	}

	@Override
	public void onClick(final View v) {
		// Either dialog may be absent or already closed, so each is checked before dismissing.
		if (dialogSettings != null && dialogSettings.isShowing()) {
			dialogSettings.dismiss();
		}

		if (mOptionsDialog != null && mOptionsDialog.isShowing()) {
			mOptionsDialog.dismiss();
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				switch (v.getId()) {
					case R.id.tv_chatlist_profile:
						Intent editProfileIntent = new Intent(ChatlistActivity.this, EditProfileActivity.class);
						startActivity(editProfileIntent);
						break;
					case R.id.tv_chatlist_delete_all:
						organizeChats();
						break;
					case R.id.tv_chatlist_arsiv:
						Intent archive = new Intent(ChatlistActivity.this, ChatlistArchiveActivity.class);
						startActivity(archive);
						break;
					case R.id.tv_chatlist_durum:
						Intent statusIntent = new Intent(ChatlistActivity.this, StatusActivity.class);
						startActivity(statusIntent);
						break;
					case R.id.tv_chatlist_bildirimler:
						Intent settings = new Intent(ChatlistActivity.this, SettingsActivity.class);
						startActivity(settings);
						break;
					case R.id.tv_chatlist_puanlama:
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(getResources().getString(R.string.playurl)));
						startActivity(i);
						break;
					case R.id.tv_chatlist_invite:
						Intent sendIntent = new Intent(ChatlistActivity.this, ShareActivity.class);
						startActivity(sendIntent);
						break;
					case R.id.tv_chatlist_studio:
						Intent in = new Intent(ChatlistActivity.this, StudioActivity.class);
						startActivity(in);
						break;
					case R.id.iv_profile_option_menu:
					case R.id.tv_user_name_option_menu:
						goToEditProfile();
						break;
					case R.id.btn_setting_option_menu:
						goToSetting();
						break;
					case R.id.btn_status_option_menu:
						goToStatus();
						break;
					default:
						break;
				}
			}
		}, 1000);


	}

	private void goToSetting() {
		Intent intent = new Intent(ChatlistActivity.this, SettingsActivity.class);
		startActivity(intent);
	}

	private void goToStatus() {
		Intent intent = new Intent(ChatlistActivity.this, StatusActivity.class);
		startActivity(intent);
	}

	private void goToEditProfile() {
		Intent intent = new Intent(ChatlistActivity.this, EditProfileActivity.class);
		startActivity(intent);
	}

	class MessageUpdateReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			setTabBadges();
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(UpdateUnreadMessage event) {
		setTabBadges();
	}
	class MessageInsertReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			setTabBadges();
		}

	}

	class ContactReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

	/**
	 * Receivers are unregistered before realm is closed, so no late broadcast runs a badge query
	 * against a closed Realm. Each receiver was registered once in onCreate.
	 */
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mreceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mireceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(creceiver);
		setLastSeen(USER_OFFLINE);
		Intent intent2 = new Intent(this, ChatService.class);
		stopService(intent2);
		// The Realm is closed only if it is still open, so a second close cannot happen here.
		if (realm != null && !realm.isClosed())
			realm.close();
		super.onDestroy();

	}

	private void updateGroupsDetails() {
		AHttpRequest aHttpRequest = new AHttpRequest(this);
		aHttpRequest.updateAllGroupsDetail("" + myDetail.getUserId());
	}

	/**
	 * getXmppManager is called off the main thread. A failure is only logged, and xmppManager
	 * stays null.
	 */
	private void startXmppChatService() {

		myApp = (MyApplication) getApplication();

		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					xmppManager = myApp.getXmppManager();

				} catch (Exception e) {
					e.printStackTrace();
					AppLog.Log(TAG, "startXmppChatService", "Xmpp servera bağlanılamadı");
				}
			}
		});
		thread.start();
		startService(new Intent(ChatlistActivity.this, ChatService.class));

	}

	@SuppressLint("NewApi")
	public void animateActivity(UserDetail friend, View view) {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("friend_detail", friend);
		AppLog.Log(TAG, "animateActivity", "**********FRIEND DETAIL :: friend_detail");
		startActivity(intent);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	protected void exitByBackKey() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ChatlistActivity.this);
		builder.setMessage(getResources().getString(R.string.do_you_want_to_exit_application))
				.setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
				.setNegativeButton(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

	/**
	 * Both branches register again, so a stored id never skips registration. The stored value is
	 * only logged and kept as the fallback in regid.
	 */
	private void manageRegisterId() {
		regid = getRegistrationId(this);
		AppLog.Log(TAG, "manageRegisterId", "manageRegisterId :: " + regid);
		if (regid.length() == 0) {
			registerInBackground();
		} else {
			registerInBackground();
		}

	}

	private void updateRegID() {
		AHttpRequest request = new AHttpRequest(this, new RequestCallback() {

			@Override
			public void onReqestComplete(AHttpResponse aHttpResponse) {


			}

			@Override
			public void onReqestError() {

			}
		});
		request.updateRegID(regid, String.valueOf(myDetail.getUserId()));
	}

	private void registerInBackground() {
		new RegisteGCMId().execute();
	}

	private class UpdateRegID extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			updateRegID();
			return null;
		}
	}

	/**
	 * gcm.register is a blocking network call, so it runs in doInBackground. On failure regid
	 * keeps its previous value, which is the stored id or "".
	 */
	class RegisteGCMId extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ChatlistActivity.this);
				regid = gcm.register("YOUR_GCM_SENDER_ID");
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChatlistActivity.this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("gcm_id", regid);
				editor.commit();
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			updateRegID();
		}
	}

	/**
	 * Never returns null. A missing "gcm_id" entry yields "".
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String registrationId = prefs.getString("gcm_id", "");
		if (registrationId.length() == 0) {
			AppLog.Log(TAG, "getRegistrationId", "Registration not found.");
			return "";
		} else
			return registrationId;

	}
	/**
	 * Each createNewFile throws IOException when its parent folder does not exist. Those failures
	 * are ignored, so a missing folder just gets no .nomedia file.
	 */
	private void createNoMediaFiles() {

		String BASE = Environment.getExternalStorageDirectory() + "/BowerChat/";
		String IMAGES_OUT = "bower_images_out/";
		String VIDEOS_OUT = "bower_video_out/";
		String WALLPAPER = "bower_images_wallpaper/";
		String TEMP_VIDEO_CONVERT = "temp_video_convert/";
		String nomedia = ".nomedia";

		File imagesOut = new File(BASE + IMAGES_OUT + nomedia);
		if (!imagesOut.exists()) {
			try {
				imagesOut.createNewFile();
			} catch (IOException e) {

			}
		}
		File videosOut = new File(BASE + VIDEOS_OUT + nomedia);
		if (!videosOut.exists()) {
			try {
				videosOut.createNewFile();
			} catch (IOException e) {

			}
		}
		File wallpaper = new File(BASE + WALLPAPER + nomedia);
		if (!wallpaper.exists()) {
			try {
				wallpaper.createNewFile();
			} catch (IOException e) {

			}
		}
		File temp = new File(BASE + TEMP_VIDEO_CONVERT + nomedia);
		if (!temp.exists()) {
			try {
				temp.createNewFile();
			} catch (IOException e) {

			}
		}
		File baseFolder = new File(BASE + nomedia);
		if (!baseFolder.exists()) {
			try {
				baseFolder.createNewFile();
			} catch (IOException e) {

			}
		}
	}

	/**
	 * Background download of the user's profile image into the profiles folder. It is static, so
	 * it holds no implicit reference to the activity, only the context passed in. params[0] is the
	 * base URL, params[1] the image name appended to it, and params[2] the user id.
	 */
	public static class fetchImages extends AsyncTask<String, Void, String> {
		private Context mContext;

		public fetchImages(Context context) {
			mContext = context;

		}
		@Override
		protected String doInBackground(String... params) {
			final String imageProfilePath2 = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator
					+ "BowerChat" + File.separator + "bower_images_profiles";

			File folder2 = new File(imageProfilePath2);
			File[] imageFiles1 = folder2.listFiles();
			if (imageFiles1 != null) {
				for (File f : imageFiles1) {

					try {
						AppLog.Log(TAG, "fetchImages -> doInBackground", f.getName().split("_")[1]);
						// Matches names whose second underscore-separated part is "<userId>.png",
						// e.g. "x_42.png" for user 42, and only when the file is non-empty. A name
						// without an underscore throws on index 1 and is skipped by the empty
						// catch. Only the first match is deleted.
						if (f.getName().split("_")[1].equals(String.valueOf(params[2] + ".png")) && f.length() > 0) {
							AppLog.Log(TAG, "fetchImages -> doInBackground", "file deleted");

							f.delete();
							break;
						}
					} catch (Exception e) {
					}
				}
			}
			String url = params[0] + params[1];
			AppLog.Log(TAG, "fetchImages -> doInBackground", ":::::::::::::::::::::::::::DOWNLOADING IMAGE:::::::::::::::::::::::::::");
			AppLog.Log(TAG, "fetchImages -> doInBackground", url);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(url);
			Bitmap bitmap = null;
			try {

				HttpResponse response = client.execute(getRequest);

				final int statusCode = response.getStatusLine().getStatusCode();
				// Returning here skips the finally block below, so a non-200 response sends no
				// "message_update" broadcast.
				if (statusCode != HttpStatus.SC_OK) {
					Log.w("ImageDownloader", "Error " + statusCode +
							" while retrieving bitmap from " + url);
					return null;
				}

				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = null;
					try {
						// getting contents from the stream
						inputStream = entity.getContent();
						// decoding stream data back into image Bitmap that android understands
						bitmap = BitmapFactory.decodeStream(inputStream);

					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						entity.consumeContent();
					}
				}

			} catch (Exception e) {
				getRequest.abort();
				Log.e("ImageDownloader", "Something went wrong while" +
						" retrieving bitmap from " + url + e.toString());
			}
			try {
				AppLog.Log(TAG, "fetchImages -> doInBackground", Environment
						.getExternalStorageDirectory()
						+ File.separator
						+ "BowerChat"
						+ File.separator
						+ "bower_images_profiles"
						+ File.separator
						+ Utils.getImageName(params[1]));

				// Nothing to store when the download failed
				if (bitmap != null) {
					FileOutputStream out = new FileOutputStream(Environment
							.getExternalStorageDirectory()
							+ File.separator
							+ "BowerChat"
							+ File.separator
							+ "bower_images_profiles"
							+ File.separator
							+ Utils.getImageName(params[1]));
					try {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						byte[] data = stream.toByteArray();
						out.write(data);
					} finally {
						out.close();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
				Intent ii = new Intent("message_update");
				lbm.sendBroadcast(ii);
			}
			return null;

		}
	}

	class ViewPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);

		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		/**
		 * Titles and fragments are kept in two lists filled together, so a position indexes the
		 * same page in both.
		 */
		public void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}

	@Override
	public void onStop() {
		// Mirrors the register in onStart, so no events reach a stopped activity.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
}
