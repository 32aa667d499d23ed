/*
 * Pages through saved chat media, one page per file name, showing images when mediaType is 0 and
 * videos when it is 1. The constructor cuts each name at "?--", editing the caller's list in
 * place. instantiateItem then looks for the file in fixed folders under external storage and wires
 * the buttons for share, delete, print, play, close and the gallery. A successful delete drops the
 * name from _imagePaths. Because getItemPosition returns POSITION_NONE, every page is then
 * rebuilt, and the activity finishes once no names remain.
 */
package com.zaltalix.bowerchat.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.print.PrintHelper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltalix.bowerchat.FullScreenVideoPlayerActivity;
import com.zaltalix.bowerchat.FullScreenView;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.UserDetailGalleryActivity;
import com.zaltalix.bowerchat.views.TouchImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class FullScreenImageAdapter extends PagerAdapter {
    private static final String TAG = FullScreenImageAdapter.class.getSimpleName();

    /**
     * Supplies the friend detail, starts the other screens, and is finished by the close and
     * delete paths.
     */
    private FullScreenView _activity;
    /**
     * The same list object the caller passed in, already trimmed of "?--" suffixes; deletes remove
     * from it.
     */
    private ArrayList<String> _imagePaths;
    /**
     * 0 shows images and 1 shows videos; any other value loads nothing and wires only the close
     * and gallery buttons.
     */
    private int mediaType;
    private int layout_id;

    LinearLayout llGalleryTop;

    Picasso picasso;

    /**
     * Each folder path ends with a separator, so a bare file name can be appended directly.
     */
    String imagelocalPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_in" + File.separator;
    String imagelocalPathOut = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_out" + File.separator;
    String imagelocalPathEdited = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_edit" + File.separator;
    String videolocalPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_video_in" + File.separator;
    String videolocalPathOut = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_video_out" + File.separator;
    String soundlocalPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_sound" + File.separator;

    public FullScreenImageAdapter(FullScreenView activity, ArrayList<String> imagePaths, int mediaType, int layout_id) {
        _activity = activity;
        for (int j = 0; j < imagePaths.size(); j++) {
            // The escaped pattern matches a literal "?--", so "photo.jpg?--123" becomes
            // "photo.jpg". A name without the marker is kept whole.
            imagePaths.set(j, imagePaths.get(j).split("\\?--")[0]);
        }
        this._imagePaths = imagePaths;
        this.mediaType = mediaType;
        this.layout_id = layout_id;

        picasso = Picasso.with(activity);
    }

    @Override
    public int getCount() {
        return this._imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own root view, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(layout_id, container, false);

        final TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
        // Lets the user pinch-zoom up to four times.
        imgDisplay.setMaxZoom(4f);

        ImageButton btnClose = (ImageButton) viewLayout.findViewById(R.id.btnClose);
        ImageButton btnDelete = (ImageButton) viewLayout.findViewById(R.id.btnDelete);
        ImageButton btnShare = (ImageButton) viewLayout.findViewById(R.id.btnShare);
        ImageView btnPlay = (ImageView) viewLayout.findViewById(R.id.iv_play);
        final TextView tvGalleryCount = (TextView) viewLayout.findViewById(R.id.tv_gallery_count);
        ImageButton btnPrint = (ImageButton) viewLayout.findViewById(R.id.btnPrint);
        Button btn_media = (Button) viewLayout.findViewById(R.id.btn_media);


        // The gallery button appears only when the activity has a friend detail to pass to the
        // gallery screen.
        if (_activity.getFriendDetail() != null) {
            btn_media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent personGallery = new Intent(_activity, UserDetailGalleryActivity.class);
                    personGallery.putExtra("friend_detail", _activity.getFriendDetail());
                    _activity.startActivity(personGallery);
                }
            });
        } else btn_media.setVisibility(View.GONE);


        // The counter is 1-based: position 0 of 5 items shows "1/5".
        tvGalleryCount.setText(position + 1 + "/" + _imagePaths.size());

        if (mediaType == 0) {
            btnPlay.setVisibility(View.GONE);
            String path = imagelocalPath + _imagePaths.get(position);
            File file = new File(path);
            // Looks in the incoming, outgoing and edited folders in that order. The edited-folder
            // path is kept even if it does not exist, and the load then shows the error drawable.
            if (!file.exists()) {
                path = imagelocalPathOut + _imagePaths.get(position);
                file = new File(path);
                if (!file.exists()) {
                    path = imagelocalPathEdited + _imagePaths.get(position);
                    file = new File(path);
                }
            }

            // for print button
            final File printFile = file;
            final String finalPath = path;
            // Printing is wired only on API level 19 or higher; on older systems the button keeps
            // the visibility the layout gives it.
            if (Build.VERSION.SDK_INT >= 19) {
                btnPrint.setVisibility(View.VISIBLE);
                btnPrint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PrintHelper photoPrinter = new PrintHelper(_activity);
                        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                        // The full-size bitmap is decoded only when printing is tapped, and the
                        // print job is named after the file.
                        Bitmap bitmap = BitmapFactory.decodeFile(finalPath);
                        photoPrinter.printBitmap(printFile.getName(), bitmap);
                    }
                });
            }

            // Tagged with the activity so the requests can be grouped by it.
            picasso.load(file)
                    .placeholder(R.drawable.ic_camera_black_48dp)
                    .error(R.drawable.ic_camera_grey600_48dp)
                    .tag(_activity)
                    .into(imgDisplay);

            final File finalFile = file;

            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offers the resolved file to other apps through a chooser, typed as an image.
                    Uri uri = Uri.fromFile(finalFile);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.setType("image/*");
                    _activity.startActivity(Intent.createChooser(sendIntent, _activity.getResources().getString(R.string.share)));
                }
            });

            final String LocalImagePath = path;
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(_activity);

                    alert.setMessage(_activity.getResources().getString(R.string.photo_will_be_deleted))
                            .setCancelable(true)
                            .setPositiveButton(_activity.getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    File path = new File(LocalImagePath);
                                    // If delete returns false, the name stays in the list and only
                                    // an error toast shows.
                                    boolean deleted = path.delete();
                                    if (deleted) {
                                        // Removing by the captured position is correct only while
                                        // pages are rebuilt after each delete, because the rebuild
                                        // re-captures every page's position.
                                        _imagePaths.remove(position);
                                        notifyDataSetChanged();
                                        // Deleting the last remaining item closes the viewer.
                                        if (_imagePaths.size() == 0) {
                                            _activity.finish();
                                        }

                                    } else
                                        Toast.makeText(_activity, _activity.getResources().getString(R.string.error_general), Toast.LENGTH_SHORT).show();


                                    // Sent whether or not the delete worked, and only within this
                                    // app's process.
                                    Intent insertIntent = new Intent("message_insert");
                                    LocalBroadcastManager.getInstance(_activity).sendBroadcast(insertIntent);


                                }
                            }).setNegativeButton(_activity.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
            });

        } else if (mediaType == 1) {
            btnPrint.setVisibility(View.GONE);
            btnPlay.setVisibility(View.VISIBLE);
            String path = videolocalPath + _imagePaths.get(position);
            File file = new File(path);
            if (!file.exists()) {

                // For videos the outgoing folder is the only fallback, and it is used without an
                // existence check.
                path = videolocalPathOut + _imagePaths.get(position);
            }

            // A small thumbnail is made from the video file; if it cannot be decoded the call
            // returns null and the view is left empty.
            Bitmap bMap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
            imgDisplay.setImageBitmap(bMap);

            final String LocalImagePath = path;

            // Tapping the thumbnail opens the video player, with the path passed as
            // "local_image_path".
            imgDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent fullScreenVideoActivity = new Intent(_activity, FullScreenVideoPlayerActivity.class);
                    fullScreenVideoActivity.putExtra("local_image_path", LocalImagePath);
                    _activity.startActivity(fullScreenVideoActivity);

                }
            });

            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File finalFile = new File(LocalImagePath);
                    Uri uri = Uri.fromFile(finalFile);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.setType("video/*");
                    _activity.startActivity(Intent.createChooser(sendIntent, _activity.getResources().getString(R.string.share)));
                }
            });

            // Works like the image delete, but it sends no broadcast.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(_activity);

                    alert.setMessage(_activity.getResources().getString(R.string.video_will_be_deleted))
                            .setCancelable(true)
                            .setPositiveButton(_activity.getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    File path = new File(LocalImagePath);
                                    boolean deleted = path.delete();
                                    if (deleted) {
                                        _imagePaths.remove(position);
                                        notifyDataSetChanged();

                                        if (_imagePaths.size() == 0) {
                                            _activity.finish();
                                        }

                                    } else
                                        Toast.makeText(_activity, _activity.getResources().getString(R.string.error_general), Toast.LENGTH_SHORT).show();
                                }
                            }).setNegativeButton(_activity.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();

                }
            });

        }

        // close button click event
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _activity.finish();
            }
        });

        ((ViewPager) container).addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged after a delete destroys and
        // recreates them all, refreshing the counters and the captured positions.
        return POSITION_NONE;
    }
}
