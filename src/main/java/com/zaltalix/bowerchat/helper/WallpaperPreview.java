/*
 * Previews a chosen wallpaper behind two sample chat bubbles before applying it to a chat. The
 * caller must supply the friend as the "friend_detail" extra and the image URI string as the
 * "wallpaper" extra. Cancel just closes the screen; Set stores the URI in the default
 * SharedPreferences under "bgPathInfo", reopens the matching chat screen for the same friend and
 * closes the preview.
 */
package com.zaltalix.bowerchat.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.ChatBroadcastActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.models.UserDetail;

public class WallpaperPreview extends Activity {
    ImageView ivWallpaper;
    TextView tvMessage,tvMessageF;
    View actionBar;
    ImageButton btnCancel,btnSet;

    ImageView ivProfilePhoto;
    TextView tvTitle;
    TextView tvOnline;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_wallpaper_preview);
        setUpActionBar();
        final UserDetail friendDetail = (UserDetail) getIntent().getParcelableExtra("friend_detail");
        final String  uri=getIntent().getExtras().getString("wallpaper");
        // The custom action bar comes from an included layout; if it is absent the lookups below
        // throw, the empty catch swallows it and the views stay null.
        actionBar=findViewById(R.id.custom_actionbar_view_inc);
        try
        {
            ivProfilePhoto = (ImageView) actionBar.findViewById(R.id.iv_image_logo);
            tvTitle = (TextView) actionBar.findViewById(R.id.title_actionbar);
            tvOnline = (TextView) actionBar.findViewById(R.id.tv_sub_title_actionbar);
        }catch (Exception e)
        {}
        tvMessage=(TextView) findViewById(R.id.tv_message_chat_item);
        tvMessageF=(TextView) findViewById(R.id.tv_message_chat_item_f);
        btnCancel=(ImageButton)findViewById(R.id.btnCancel);
        btnSet=(ImageButton)findViewById(R.id.btnSetWallpaper);
        // Both sample bubbles show the same greeting so the wallpaper can be judged against both
        // message styles.
        tvMessage.setText(getResources().getString(R.string.hello_bower));
        tvMessageF.setText(getResources().getString(R.string.hello_bower));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //SAVE WALLPAPER URI IN SHARED PRF
                SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(WallpaperPreview.this);
                SharedPreferences.Editor editor = prfs.edit();
                editor.putString("bgPathInfo", uri);
                editor.apply();
                // apply updates the in-memory preferences at once, so this read sees the value
                // just stored. A null URI removes the key, the read returns "", and the chat is
                // not reopened.
                String bgString = prfs.getString("bgPathInfo", "");
                if(!bgString.equalsIgnoreCase(""))
                {
                    //REOPEN THE CHAT WITH THE NEW WALLPAPER
                    // A broadcast list (image contains "broadcast") reopens in its own screen.
                    Intent refresh = new Intent(WallpaperPreview.this, friendDetail.getImage().contains("broadcast") ? ChatBroadcastActivity.class : ChatActivity.class);
                    // Passes the same friend on so the reopened chat shows the
                    // conversation that was being customised.
                    refresh.putExtra("friend_detail", friendDetail);
                    startActivity(refresh);
                    WallpaperPreview.this.finish();
                }
            }
        });
        // Filling the header depends on the action bar views found above; if they are null the
        // exception is swallowed and the header keeps its layout defaults.
        try {
            ivProfilePhoto.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher));

            tvTitle.setText("Bower Chat");


        }catch (Exception ex)
        {

        }
        ivWallpaper=(ImageView) findViewById(R.id.iv_wallpaper);

        // The preview image is loaded straight from the URI string passed in the intent.
        Uri imageUri = Uri.parse(uri);
        ivWallpaper.setImageURI(imageUri);


    }
    /**
     * Hides the platform action bar so only the custom one from the layout shows; if no action bar
     * exists the call fails and is ignored.
     */
    private void setUpActionBar() {
        try
        {
            getActionBar().hide();
        }
        catch (Exception e) {

        }

    }


}
