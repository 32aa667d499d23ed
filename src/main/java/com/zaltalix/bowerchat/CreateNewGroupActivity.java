/*
 * Lets the user name a new group, or edit an existing one, and pick a square group picture before
 * moving on to the group settings screen. A picture comes from the camera or the gallery, is
 * resolved to a file path, copied through the UCrop cropper into a folder on external storage, and
 * the cropped path is kept in the image field. The edit flag read in onCreate decides the title,
 * the prefilled name and picture, and which extras goToNext forwards. onActivityResult routes
 * every returning screen by request code, and a successful settings screen closes this one with
 * RESULT_OK.
 */
package com.zaltalix.bowerchat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.UserDetail;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Random;

public class CreateNewGroupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to AppLog in the camera branch of onActivityResult.
     */
    private static final String TAG = CreateNewGroupActivity.class
            .getSimpleName();
    /**
     * Read once in onCreate from the "change_group_settings" extra; when true the screen prefills
     * from groupDetail and forwards both extras to the next screen.
     */
    private boolean is_edit_group;
    private ImageView ivGropGroupLogin;
    private EditText etGroupName;
    /**
     * Request code for the settings screen; only a RESULT_OK coming back under this code finishes
     * this activity with success.
     */
    private static final int REQUEST_ADD_NEW_GROUP = 103;
    /**
     * Local path of the cropped picture, set only by loadImage and sent as the "image" extra;
     * stays null when the user never picks a picture, even in edit mode.
     */
    private String image;

    /**
     * onActivityResult tells results apart only by these codes, 103 and UCrop.REQUEST_CROP, so all
     * of them must stay distinct.
     */
    private static final int CAMERA_REQUEST_CODE = 101, RESULT_LOAD_IMAGE = 102;
    /**
     * Folder under the external storage root that receives every cropped output file.
     */
    private static final String IMAGE_DIRECTORY_NAME = "BowerChat";
    /**
     * File path resolved from the camera or gallery URI; it is the source file handed to the
     * cropper.
     */
    private String imagePath;
    /**
     * MediaStore entry the camera app writes into; also saved in preferences under "imageUri".
     */
    private Uri imageUri;
    private SharedPreferences prefs;
    /**
     * Loaded in onCreate before any result arrives because crop file names use its user id.
     */
    private UserDetail myDetail;
    /**
     * Set only in edit mode, from the "friend_detail" extra.
     */
    private UserDetail groupDetail;
    Picasso picasso;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_group_activity,
                Integer.valueOf(2), savedInstanceState);
        picasso = Picasso.with(this);
        manageActionBar();
        myDetail=new MyPreference(this).getDetail();
        ImageButton groupCancel = (ImageButton) findViewById(R.id.btnGroupCancel);
        groupCancel.setOnClickListener(this);
        ivGropGroupLogin = (ImageView) findViewById(R.id.iv_image_group_image);
        ivGropGroupLogin.setOnClickListener(this);
        ImageButton groupNext = (ImageButton) findViewById(R.id.btnGroupNext);
        groupNext.setOnClickListener(this);

        etGroupName = (EditText) findViewById(R.id.et_group_name);
        etGroupName.setHintTextColor(getResources().getColor(R.color.black));
        // Hides the soft keyboard whenever the name field loses focus.
        etGroupName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        is_edit_group = getIntent().getBooleanExtra("change_group_settings",
                false);

        // manageActionBar has already set the create title, so this branch runs after it to
        // replace the title with the settings title.
        if (is_edit_group == true) {
            groupDetail = getIntent().getParcelableExtra("friend_detail");

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Picasso loads the stored picture asynchronously, showing the placeholder
                    // meanwhile and the grey icon on failure, resized to a 150dp square.
                    picasso.load("https://imagehost.example/images/"+groupDetail.getImage()).placeholder(R.drawable.ic_camera_black_48dp)
                            .error(R.drawable.ic_camera_grey600_48dp).tag(getApplicationContext())
                            .resize(Utils.dpToPx(150), Utils.dpToPx(150))
                            .into(ivGropGroupLogin);
                }
            });

            etGroupName.setText(groupDetail.getName());
            getSupportActionBar().setTitle(
                    getResources().getString(R.string.group_settings));
        }

    }

    private void manageActionBar() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(
                getResources().getString(R.string.create_new_group));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen without setting a result; the call still passes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void goToNext() {
        // The name is trimmed before the check, so "   " has length 0 and only shows the toast; "
        // Team " passes and is sent as "Team".
        if (etGroupName.getText().toString().trim().length() == 0) {

            Utils.showToast(
                    getResources().getString(R.string.please_enter_group_name),
                    this);
        } else {
            Intent mIntent = new Intent(this, SelectGroupSettings.class);
            mIntent.putExtra("image", image);
            mIntent.putExtra("NAME", etGroupName.getText().toString().trim());
            // Forwarding the flag and the group tells the settings screen it is editing rather
            // than creating.
            if (is_edit_group == true) {

                mIntent.putExtra("change_group_settings", true);
                mIntent.putExtra("friend_detail", groupDetail);
            }
            startActivityForResult(mIntent, REQUEST_ADD_NEW_GROUP);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGroupCancel:
                finish();
                break;
            case R.id.btnGroupNext:
                goToNext();
                break;
            case R.id.iv_image_group_image:
                imageAlertDialog().show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Explicit RESULT_CANCELED so a caller never reads back navigation as a created group.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private Dialog imageAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setAdapter(new ArrayAdapter<String>(this,
                                android.R.layout.simple_list_item_1,
                                new String[]{
                                        getResources().getString(R.string.camera),
                                        getResources().getString(R.string.gallery)}),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the row index, matching the array order: 0 is camera, 1
                                // is gallery.
                                if (which == 0) {
                                    // An empty MediaStore entry is created first so the camera has
                                    // a URI to write the photo into.
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.Images.Media.TITLE, "Bower Chat");
                                    values.put(MediaStore.Images.Media.DESCRIPTION, "From Bower Chat");

                                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                    // The camera branch of onActivityResult reads the URI back
                                    // from preferences, not from the field, so it still works if
                                    // this activity instance is recreated while the camera runs.
                                    prefs = PreferenceManager.getDefaultSharedPreferences(CreateNewGroupActivity.this);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("imageUri",imageUri.toString());
                                    editor.commit();
                                    Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    // If no app can take the photo, nothing is started and the
                                    // dialog simply closes.
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                                    }

                                } else if (which == 1) {

                                    // The gallery returns the chosen picture as a content URI in
                                    // data.getData().
                                    Intent pictureActionIntent = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(pictureActionIntent, RESULT_LOAD_IMAGE);

                                }
                            }
                        });

        return builder.create();
    }

    /**
     * Generic error toast used by every failed picture step.
     */
    void returnerror(){
        Toast.makeText(this, getResources().getString(R.string.error_general),Toast.LENGTH_SHORT).show();
    }


    /**
     * Records the path so goToNext forwards it, then shows the local file in the picture view.
     */
    private void loadImage(String file) {
        File imgFile = new File(file);
        image = file;
        picasso.load(imgFile).placeholder(R.drawable.profile_circle)
                .error(R.drawable.profile_circle)
                .resize(Utils.dpToPx(150), Utils.dpToPx(150))
                .into(ivGropGroupLogin);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished crop comes back here; its output path becomes the group picture.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            loadImage(resultUri.getPath());
        } else if (resultCode == UCrop.RESULT_ERROR && requestCode == UCrop.REQUEST_CROP) {
            returnerror();
        } else if (CAMERA_REQUEST_CODE == requestCode && resultCode == RESULT_OK) {

            AppLog.Log(TAG, "onActivityResult", "Path is imagePath::"+ imagePath);
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // An empty string means no URI was saved, in which case the branch does nothing.
            String imagUri = prefs.getString("imageUri", "");
            
            AppLog.Log(TAG, "onActivityResult", "*************** after camera intent:"+ imagUri);
            if(!imagUri.equals("")){
                imageUri = Uri.parse(imagUri);
                if (imageUri != null) {
                    // A real file path is needed because the cropper is given a file URI built
                    // from it.
                    imagePath = Utils.getRealPathFromURI2(imageUri.toString(), this);
                    if (imagePath == null) {
                        returnerror();
                    } else {
                        File selectedFile=new File(imagePath);
                        if(selectedFile.exists()){
                            // r lies in 1000000 to 1999999, so names always have seven digits;
                            // user id 42 and r 1234567 give BowerChat/42_1234567.jpg.
                            int r = new Random().nextInt(1000000) + 1000000;
                            File destinationFile = new File(Environment.getExternalStorageDirectory() + File.separator
                                    + IMAGE_DIRECTORY_NAME + File.separator + myDetail.getUserId() + "_" + r + ".jpg");
                            // The folder must exist before the cropper writes its output into it.
                            createIfNotDirectory();
                            // Removes any older file that happens to have the same name.
                            if(destinationFile.exists()){
                                destinationFile.delete();
                            }
                            Uri destinationUri=Uri.fromFile(destinationFile);
                            UCrop.Options options = new UCrop.Options();
                            options.setToolbarTitle("D\u00fczenle");
                            options.setToolbarColor(getResources().getColor(R.color.primary));
                            options.setStatusBarColor(getResources().getColor(R.color.primaryDark));
                            // Square crop into destinationUri; the result returns under
                            // UCrop.REQUEST_CROP to the first branch above.
                            UCrop.of(Uri.fromFile(selectedFile), destinationUri)
                                    .withAspectRatio(1, 1)
                                    .withOptions(options)
                                    .start(this);
                        }else{
                            returnerror();
                        }
                    }
                }
            }




        } else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && null != data) {

            // Same flow as the camera branch, but the source URI comes from the pick result.
            Uri contentURI = data.getData();

            // A null path shows the error toast and starts no crop.
            imagePath = Utils.getRealPathFromURI2(contentURI.toString(), this);
            if (imagePath == null) {
                returnerror();
            } else {

                File selectedFile=new File(imagePath);

                if(selectedFile.exists()){

                    // Random seven-digit suffix, same naming rule as the camera branch.
                    int r = new Random().nextInt(1000000) + 1000000;
                    File destinationFile = new File(Environment.getExternalStorageDirectory() + File.separator
                            + IMAGE_DIRECTORY_NAME + File.separator + myDetail.getUserId() + "_" + r + ".jpg");

                    createIfNotDirectory();

                    if(destinationFile.exists()){
                        destinationFile.delete();
                    }
                    Uri destinationUri=Uri.fromFile(destinationFile);


                    // Cropper screen styled with the app colours and a fixed toolbar title.
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarTitle("D\u00fczenle");
                    options.setToolbarColor(getResources().getColor(R.color.primary));
                    options.setStatusBarColor(getResources().getColor(R.color.primaryDark));
                    UCrop.of(Uri.fromFile(selectedFile), destinationUri)
                            .withAspectRatio(1, 1)
                            .withOptions(options)
                            .start(this);

                }else{
                    returnerror();
                }
            }

        } else if (requestCode == REQUEST_ADD_NEW_GROUP && resultCode == RESULT_OK) {
            // The settings screen finished the group, so success is passed on to this screen's
            // caller.
            setResult(RESULT_OK);
            finish();
        }
    }

    private void createIfNotDirectory(){
        // mkdir creates only the last folder level, under the external storage root; its return
        // value is not checked.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + IMAGE_DIRECTORY_NAME);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
    }

}
