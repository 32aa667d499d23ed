/*
 * Shows the stored user's profile in a collapsing header and lets the user change the display name
 * and picture, or delete the account. A picture starts in the chooser dialog from
 * imageAlertDialog. A camera shot or gallery pick is copied into a square UCrop crop, and the crop
 * result is turned into a Base64 string in the image field by loadImage. onSaveClick sends that
 * string with the name through AHttpRequest.editProfile, and the reply comes back to
 * onReqestComplete or onReqestError. Account deletion is a two-step chain: the app server request
 * first, then a REST DELETE to the XMPP server, and only then is local state cleared.
 */
package com.zaltalix.bowerchat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.helper.userdetailheader.HeaderView;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.zaltalix.bowerchat.models.UserDetail;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This screen is used for editing the display name and profile picture, and for deleting the account.
 */

public class EditProfileActivity extends AppCompatActivity implements RequestCallback, View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    protected RelativeLayout contentView;
    protected AppBarLayout appBarLayout;
    protected HeaderView floatHeaderView;
    protected HeaderView toolbarHeaderView;
    private ImageView ivUserImage;
    private EditText etName;
    private ProgressDialog pd;
    private UserDetail myDetail;
    /**
     * Base64 of the newly chosen or removed picture; it stays null until the user picks one, and
     * onSaveClick passes it to editProfile as it is.
     */
    private String image;
    /**
     * Content URI the camera writes into; it is also kept in shared preferences under "imageUri"
     * so the camera result can be matched to it.
     */
    private Uri imageUri;
    MyPreference myPreference;
    Toolbar toolbar;
    Picasso picasso;
    private TextView tvStatus, tvPhoneNumber;
    private static final String TAG = EditProfileActivity.class.getSimpleName();
    SharedPreferences prefs;
    private static final String IMAGE_DIRECTORY_NAME = "BowerChat";
    private static final int CAMERA_REQUEST_CODE = 101;
    private static final int RESULT_LOAD_IMAGE = 102;
    /**
     * True while the toolbar header is hidden; onOffsetChanged flips it so visibility changes only
     * once per crossing of the fully collapsed point.
     */
    private boolean isHideToolbarView = false;

    /**
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile);
        // Must run before the status and phone texts are set below, because init is what assigns
        // tvStatus and tvPhoneNumber.
        init();
        picasso = Picasso.with(this);
        contentView = (RelativeLayout) findViewById(R.id.rl_details);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(this);
        floatHeaderView = (HeaderView) findViewById(R.id.float_header_view);
        toolbarHeaderView = (HeaderView) findViewById(R.id.toolbar_header_view);

        manageActionBar();
        myPreference = new MyPreference(this);
        // myDetail supplies every field shown here and the ids and phone data sent by the save and
        // delete requests.
        myDetail = myPreference.getDetail();

        ivUserImage = (ImageView) findViewById(R.id.iv_user_picture);
        tvStatus.setText(myDetail.getStatus());
        // Phone code and number are joined without a separator, e.g. code "+1" and number
        // "5550100" show as "+15550100".
        tvPhoneNumber.setText(myDetail.getPhoneCode() + myDetail.getPhoneNo());
        toolbarHeaderView.bindJustName(myDetail.getName());
        floatHeaderView.bindJustName(myDetail.getName());
        ivUserImage.setOnClickListener(this);

        etName = (EditText) contentView.findViewById(R.id.et_display_name);
        contentView.findViewById(R.id.btn_save).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.btn_save)).setText(R.string.change);


        if (myDetail != null) {
            // The picture URL is the remote image base plus the stored image name; skipMemoryCache
            // makes Picasso bypass its in-memory cache for this load.
            picasso.load("https://media.example/images/" + myDetail.getImage())
                    .placeholder(R.drawable.profile).skipMemoryCache()
                    .into(ivUserImage);
            etName.setText(myDetail.getName());
        }

        Button delete_account = (Button) contentView.findViewById(R.id.btn_delete_account);

        // Delete asks for confirmation first; Cancel only dismisses, and OK starts the two-step
        // delete.
        delete_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                builder.setCancelable(true);
                builder.setMessage(getResources().getString(R.string.delete_account_sure));
                builder.setNegativeButton(getResources().getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton(getResources().getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // This callback runs the second step only after the app server
                                // reports success; a null or failed response goes to the shared
                                // error handler.
                                AHttpRequest requestSettings = new AHttpRequest(EditProfileActivity.this, new RequestCallback() {
                                    @Override
                                    public void onReqestComplete(AHttpResponse response) {
                                        if (response == null || !response.isSuccess) {
                                            EditProfileActivity.this.onReqestError();
                                            return;
                                        }
                                        // Remove the user from the XMPP server, then reset local registration state
                                        HttpClient client = new DefaultHttpClient();
                                        // The XMPP REST user URL is built from the xmpp_server
                                        // string resource, port 9091, and the phone number as the
                                        // user name.
                                        String getURL = "https://" + getResources().getString(R.string.xmpp_server) + ":9091/plugins/restapi/v1/users/" + myDetail.getPhoneNo();
                                        HttpDelete get = new HttpDelete(getURL);
                                        get.setHeader("Authorization", "YOUR_REST_API_SECRET");
                                        try {
                                            // The DELETE response is not inspected; only an
                                            // IOException counts as failure and skips the local
                                            // reset.
                                            client.execute(get);
                                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EditProfileActivity.this);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            // Local reset clears gcm_id, saves an empty UserDetail
                                            // and sets all four register flags to false. commit()
                                            // writes synchronously, so the values are stored
                                            // before SplashActivity starts and this screen
                                            // finishes.
                                            editor.putString("gcm_id", "");

                                            MyPreference myPreference = new MyPreference(EditProfileActivity.this);
                                            UserDetail emptyDetail = new UserDetail();
                                            myPreference.saveDetail(emptyDetail);
                                            editor.putBoolean("register_zero", false);
                                            editor.putBoolean("register_one", false);
                                            editor.putBoolean("register_two", false);
                                            editor.putBoolean("register_three", false);
                                            editor.commit();
                                            Intent i = new Intent(EditProfileActivity.this, SplashActivity.class);
                                            startActivity(i);
                                            finish();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            EditProfileActivity.this.onReqestError();
                                        }


                                    }

                                    @Override
                                    public void onReqestError() {
                                        EditProfileActivity.this.onReqestError();
                                    }
                                });
                                // The stored gcm_id is sent with the user id; it defaults to an
                                // empty string when absent.
                                String id_carrier = PreferenceManager.getDefaultSharedPreferences(EditProfileActivity.this).getString("gcm_id", "");
                                // The progress dialog is kept in pd so that onReqestError can
                                // dismiss it when either delete step fails.
                                pd = ProgressDialog.show(EditProfileActivity.this, getResources().getString(R.string.loading), getResources().getString(R.string.please_wait));
                                requestSettings.deleteUser("" + (myDetail.getUserId()), id_carrier);

                            }
                        });
                AlertDialog dialog1 = builder.create();
                dialog1.show();
            }
        });
    }

    void init() {
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);

    }

    /**
     * Sets the toolbar as the action bar with an up arrow and empty title. On Lollipop and later,
     * the window draws its own status bar background in primaryDark.
     */
    private void manageActionBar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.primaryDark));

        }

    }

    /**
     * (non-Javadoc)
     *
     * @see android.app.Activity#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen without setting a result, unlike the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back reports RESULT_CANCELED to the caller before the default handling closes the
        // screen.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onReqestComplete(AHttpResponse response) {
        // Only the save request uses this activity as its callback, so this handles the
        // editProfile reply. It closes the screen on success; on failure it stays open with no
        // message.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        AppLog.Log(TAG, "onReqestComplete", "response :: " + response.getRootJsonObject());

        if (response != null && response.isSuccess) {

            finish();

        }

    }

    @Override
    public void onReqestError() {
        // Posting to the UI thread lets this be called from any thread, including the delete
        // chain's IOException path, while still touching the dialog and Toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Toast.makeText(EditProfileActivity.this, getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            onSaveClick();
        } else if (v.getId() == R.id.iv_user_picture) {
            imageAlertDialog().show();
        }
    }

    /**
     * Receives the cropped file's path. It decodes the file as ARGB_8888, stores its Base64 form
     * in image for the next save, and shows the file in the picture view.
     */
    private void loadImage(String path) {
        File file = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);

        image = Utils.encodeToBase64(bitmap);
        picasso.load(file).fit().placeholder(R.drawable.profile).error(R.drawable.profile).into(ivUserImage);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful crop is the last step for both the camera and gallery paths; UCrop returns
        // the output file it wrote.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);

            loadImage(resultUri.getPath());
        } else if (resultCode == UCrop.RESULT_ERROR && requestCode == UCrop.REQUEST_CROP) {
            returnerror();
        } else if (CAMERA_REQUEST_CODE == requestCode && resultCode == RESULT_OK) {

            // The dialog shown for the camera branch is dismissed by the pd check at the end of
            // this method.
            pd = ProgressDialog.show(this, getResources().getString(R.string.loading), getResources().getString(R.string.please_wait));
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The camera result Intent is not read. The photo is at the URI saved to preferences
            // before launch, and an empty value means nothing was saved.
            String path = prefs.getString("imageUri", "");
            AppLog.Log(TAG, "onActivityResult", "*************** after camera intent:" + path);
            if (path.equals("")) {
                return;
            }
            imageUri = Uri.parse(path);
            if (imageUri == null) {

                return;
            }
            // Turns the content URI into a file path because UCrop is given a file URI; a null
            // path is reported as a general error.
            String imagePath = Utils.getRealPathFromURI2(imageUri.toString(), this);
            AppLog.Log(TAG, "onActivityResult", "Path is imagePath::" + imagePath);
            if (imagePath == null) {
                returnerror();
            } else {

                File selectedFile = new File(imagePath);

                if (selectedFile.exists()) {
                    // pix is in 1000000..1999999, so user id 42 could give "42_1534210.jpg" inside
                    // the BowerChat folder on external storage.
                    int pix = (new Random()).nextInt(1000000) + 1000000;
                    File f = new File(Environment.getExternalStorageDirectory() + File.separator + IMAGE_DIRECTORY_NAME + File.separator + myDetail.getUserId() + "_" + pix + ".jpg");
                    // The folder has to exist before UCrop can write its output there; a leftover
                    // file with the same name is deleted first.
                    createIfNotDirectory();

                    if (f.exists()) {
                        f.delete();

                    }
                    Uri destinationUri = Uri.fromFile(f);
                    UCrop.Options options = new UCrop.Options();

                    // Toolbar title shown on the crop screen, in the app's primary colours.
                    options.setToolbarTitle("D\u00fczenle");
                    options.setToolbarColor(getResources().getColor(R.color.primary));
                    options.setStatusBarColor(getResources().getColor(R.color.primaryDark));




                    // Forces a 1:1 crop; the result comes back here with UCrop.REQUEST_CROP and is
                    // handled by the first branch.
                    UCrop.of(Uri.fromFile(selectedFile), destinationUri)
                            .withAspectRatio(1, 1)
                            .withOptions(options)
                            .start(this);

                } else {
                    returnerror();
                }


            }
        } else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            // The gallery branch follows the same path-resolve, target-name and square-crop steps
            // as the camera branch, starting from the picked content URI.
            Uri contentURI = data.getData();
            String imagePath = Utils.getRealPathFromURI2(contentURI.toString(), this);

            if (imagePath == null) {
                returnerror();
            } else {
                File selectedFile = new File(imagePath);

                if (selectedFile.exists()) {
                    int pix = (new Random()).nextInt(1000000) + 1000000;
                    File f = new File(Environment.getExternalStorageDirectory() + File.separator + IMAGE_DIRECTORY_NAME + File.separator + myDetail.getUserId() + "_" + pix + ".jpg");
                    createIfNotDirectory();
                    if (f.exists()) {
                        f.delete();


                    }

                    Uri destinationUri = Uri.fromFile(f);
                    UCrop.Options options = new UCrop.Options();

                    options.setToolbarTitle("D\u00fczenle");
                    options.setToolbarColor(getResources().getColor(R.color.primary));
                    options.setStatusBarColor(getResources().getColor(R.color.primaryDark));


                    UCrop.of(Uri.fromFile(selectedFile), destinationUri)
                            .withAspectRatio(1, 1)
                            .withOptions(options)
                            .start(this);

                } else {
                    returnerror();
                }

            }
        }
        // Dismisses any progress dialog still held in pd, whichever branch ran.
        if (pd != null) {
            pd.dismiss();
        }
    }


    /**
     * Short Toast with the general error text, used when a picture cannot be resolved or cropped.
     */
    void returnerror() {
        Toast.makeText(this, getResources().getString(R.string.error_general), Toast.LENGTH_SHORT).show();
    }

    /**
     * Chooser items map to which: 0 camera, 1 gallery, 2 remove picture, in the order of the
     * string array.
     */
    private Dialog imageAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new String[]{getResources().getString(R.string.camera),
                        getResources().getString(R.string.gallery),
                        getResources().getString(R.string.delete_pp)}), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "Bower Chat");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "From Bower Chat");


                    // Inserts an empty MediaStore image entry to get a content URI for the camera
                    // to fill. The URI is committed to preferences before the camera starts, so
                    // onActivityResult can read it back.
                    imageUri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    prefs = PreferenceManager.getDefaultSharedPreferences(EditProfileActivity.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("imageUri", imageUri.toString());
                    editor.commit();
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);


                    // The camera is launched only if some app can handle the capture Intent;
                    // otherwise the tap does nothing.
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
                    }
                } else if (which == 1) {
                    Intent i = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    startActivityForResult(i, RESULT_LOAD_IMAGE);

                } else if (which == 2) {

                    // Removing the picture only sets image to the Base64 of the bundled default
                    // picture and shows it; nothing is sent until the user saves.
                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.drawable.default_profile);

                    image = Utils.encodeToBase64(icon);
                    picasso.load(R.drawable.default_profile)
                            .into(ivUserImage);

                }
            }
        });
        return builder.create();
    }


    private void createIfNotDirectory() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + IMAGE_DIRECTORY_NAME);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
    }


    /**
     * A blank or whitespace-only name field falls back to the stored name, e.g. "   " trims to ""
     * and uses the stored name. The error is shown only when that is empty too.
     */
    private void onSaveClick() {

        String name = null;

        if (etName.getText().toString().trim().length() == 0) {
            name = myDetail.getName();
        } else {
            name = etName.getText().toString().trim();
        }

        if (name.length() == 0) {
            etName.setError(getString(R.string.hint_enter_display_name));
        } else {

            pd = ProgressDialog.show(this, getResources().getString(R.string.loading), getResources().getString(R.string.please_wait));

            AHttpRequest request = new AHttpRequest(this, this);
            // Sends the chosen name and image with the stored status, phone code, number and code;
            // the reply arrives at onReqestComplete or onReqestError.
            request.editProfile("" + myDetail.getUserId(), name, myDetail.getStatus(), image, myDetail.getPhoneCode(), myDetail.getPhoneNo(), myDetail.getCode());
        }

    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // Collapse ratio: with a range of 300, an offset of -300 gives 1.0, which shows the
        // toolbar header, and -150 gives 0.5, which hides it. When the range and offset are both
        // 0, the result is NaN and neither branch runs.
        float percentage = (float) Math.abs(offset) / (float) maxScroll;
        if (percentage == 1f && isHideToolbarView) {
            toolbarHeaderView.setVisibility(View.VISIBLE);
            isHideToolbarView = !isHideToolbarView;

        } else if (percentage < 1f && !isHideToolbarView) {
            toolbarHeaderView.setVisibility(View.GONE);
            isHideToolbarView = !isHideToolbarView;
        }

    }
}
