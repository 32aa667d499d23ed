/*
 * Shows images in a full-screen, swipeable ViewPager, and the intent extra "which" decides where
 * the list of images comes from. With no "which", the paths and start position come straight from
 * the intent. "inchatgallery" and "broadcast" build file names from image messages read through
 * RealmAdapter, then start at the one matching the "path" extra. "edited_gallery" lists the files
 * in the edited-images folder. Every branch ends by handing its list to FullScreenImageAdapter and
 * setting the pager's current item, while the activity-wide Realm opened in onCreate is closed in
 * onDestroy.
 */
package com.zaltalix.bowerchat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zaltalix.bowerchat.adapter.FullScreenImageAdapter;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FullScreenView extends BaseActivity {

    /**
     * Opened in onCreate, used by the in-chat gallery query, and closed in onDestroy.
     */
    public Realm realm;
    String imagelocalPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_in" + File.separator;
    String imagelocalOutPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_out" + File.separator;
    /**
     * Folder whose files make up the pager when "which" is "edited_gallery".
     */
    String imagelocalEditPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_edit" + File.separator;

    /**
     * Filled by the three "which" branches; the branch with no "which" passes the intent's own
     * list to the adapter instead.
     */
    ArrayList<String> images = new ArrayList<String>();
    UserDetail friendDetail;
    UserDetail myDetail;

    /**
     * Returns null unless the activity was opened with "which" set to "inchatgallery", the only
     * branch that assigns friendDetail.
     */
    public UserDetail getFriendDetail() {
        return friendDetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must be called before any content is set, so it runs ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_view, 100, savedInstanceState);
        realm = Realm.getDefaultInstance();
        ActionBar actionBar = getSupportActionBar();
        // The action bar is hidden so the image fills the screen.
        actionBar.hide();

        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep their
        // default status bar.
        if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        MyPreference preference = new MyPreference(FullScreenView.this);
        myDetail = preference.getDetail();
        Intent i = getIntent();
        String which = i.getStringExtra("which");
        // No "which" means the caller already built the path list, so no database lookup is
        // needed.
        if (which == null) {
            int position = i.getIntExtra("position", 0);
            int tab_position = i.getIntExtra("tab_position", 0);
            ArrayList<String> imagePaths = i.getStringArrayListExtra("local_image_path");
            FullScreenImageAdapter adapter = new FullScreenImageAdapter(FullScreenView.this,
                    imagePaths, tab_position, R.layout.layout_fullscreen_image);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position); // displaying selected image first
        } else if (which.equals("inchatgallery")) {
            int friend_id = i.getIntExtra("friend_id", 0);
            friendDetail = i.getParcelableExtra("friend_detail");
            // Type is 2 when friendDetail is a group and 1 otherwise, and it is passed as-is to
            // getImageMessages.
            int type = 1;
            if (friendDetail.isGroup()) {
                type = 2;
            }
            List<Message> messages = RealmAdapter.getImageMessages(myDetail.getUserId(), friend_id, type, "", realm);
            int k;
            for (k = 0; k < messages.size(); k++) {
                // For messages sent by this user, only the file name part of the message text is
                // kept, and then only what precedes the first "?--". For example,
                // "/dir/photo.jpg?--extra" becomes "photo.jpg". Received messages split the whole
                // text the same way.
                if (messages.get(k).getUser_id() == myDetail.getUserId()) {
                    File f = new File(messages.get(k).getMessage());
                    String fileName = f.getName().split("\\?--")[0];
                    images.add(fileName);
                } else {
                    String fileName = messages.get(k).getMessage().split("\\?--")[0];
                    images.add(fileName);
                }
            }
            String path = i.getStringExtra("path");
            int position = 0;
            if (images != null) {
                // The loop does not break, so if several names match, the last one wins; with no
                // match the pager opens at item 0.
                for (k = 0; k < images.size(); k++) {
                    File f = new File(path);
                    if (images.get(k).equals(f.getName().split("\\?--")[0])) {
                        position = k;
                    }
                }
            }
            FullScreenImageAdapter adapter = new FullScreenImageAdapter(FullScreenView.this,
                    images, 0, R.layout.layout_fullscreen_image);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
        } else if (which.equals("edited_gallery")) {
            File imagePath_OUT = new File(imagelocalEditPath);
            File fullImage_OUT[] = imagePath_OUT.listFiles();
            if (fullImage_OUT != null) {
                // An empty folder, or a null listing when the folder cannot be read, shows the
                // no-edited-photos toast and finishes the activity.
                if (fullImage_OUT.length == 0) {
                    Toast.makeText(FullScreenView.this, getResources().getString(R.string.no_edited_photos_message), Toast.LENGTH_LONG).show();
                    finish();
                }
                for (File file : fullImage_OUT) {
                    images.add(file.getName());
                }
            } else {
                Toast.makeText(FullScreenView.this, getResources().getString(R.string.no_edited_photos_message), Toast.LENGTH_LONG).show();
                finish();
            }
            if (images != null) {
                // Reversing puts the last-listed file at position 0, which is where the pager
                // opens.
                Collections.reverse(images);
            }
            int position = 0;
            FullScreenImageAdapter adapter = new FullScreenImageAdapter(FullScreenView.this,
                    images, 0, R.layout.layout_fullscreen_image);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
        } else if (which.equals("broadcast")) {
            int friend_id = i.getIntExtra("friend_id", 0);
            // A separate Realm instance serves this query and is closed right after it; the type
            // argument is fixed at 2 here.
            Realm psRealm = Realm.getDefaultInstance();

            List<Message> messages = RealmAdapter.getImageMessages(myDetail.getUserId(), friend_id, 2, "", psRealm);
            if (psRealm != null && !psRealm.isClosed()) {
                psRealm.close();
            }
            String path = i.getStringExtra("path");
            int position = 0;
            File f = new File(path);
            for (int k = 0; k < messages.size(); k++) {
                File dbFile = new File(messages.get(k).getMessage());
                String fileName = dbFile.getName().split("\\?--")[0];
                images.add(fileName);
                // The match uses contains rather than equals, so any name containing the target
                // counts, and the last such message sets the start position.
                if (fileName.contains(f.getName().split("\\?--")[0])) {
                    position = k;
                }
            }
            FullScreenImageAdapter adapter = new FullScreenImageAdapter(FullScreenView.this,
                    images, 0, R.layout.layout_fullscreen_image);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_full_screen_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is read but not acted on, so every menu selection is handled by the
        // superclass.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases the Realm opened in onCreate, if it is still open.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();
    }
}
