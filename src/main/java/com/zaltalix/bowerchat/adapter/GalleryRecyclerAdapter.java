/*
 * Binds file names to RecyclerView rows for one media tab under the BowerChat folder on external
 * storage. The constructor's position picks the tab: images (0), videos (1), recorded sounds (2)
 * or documents (3). Names resolve against an incoming directory and, except for sounds, fall back
 * to an outgoing one. Image and video rows open FullScreenView with the whole name list. Sound
 * rows share one MediaPlayer field, so playing a row releases any earlier player, and a posted
 * runnable refreshes progress each second. Sound and document rows can be shared through a
 * chooser, or deleted after confirmation, which also drops the name from the list.
 */
package com.zaltalix.bowerchat.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltalix.bowerchat.FullScreenView;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GalleryRecyclerAdapter extends RecyclerView.Adapter<GalleryRecyclerAdapter.ViewHolder> {
    /**
     * Simple class name used as the log tag for every AppLog call here.
     */
    private static final String TAG = GalleryRecyclerAdapter.class.getSimpleName();
    /**
     * Activity used for Picasso, starting activities, dialogs, toasts and resource lookups; every
     * click handler reaches it through this field.
     */
    Activity cAct;
    /**
     * File names, not full paths; each is appended to one of the directory prefixes below when a
     * row is bound, and the delete handlers remove entries from it directly.
     */
    ArrayList<String> list;
    int rowLayout;
    /**
     * Tab selector fixed at construction: 0 images, 1 videos, 2 sounds, 3 documents. Any other
     * value makes onBindViewHolder leave rows untouched. It is also passed to FullScreenView as
     * tab_position.
     */
    int position;
    /**
     * Each directory prefix ends with a separator so a name can be appended directly, e.g.
     * imagelocalPath + "a.jpg". The in and out pairs are tried in that order; sounds have only
     * soundlocalPath.
     */
    String imagelocalPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_in" + File.separator;
    String imagelocalOutPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_out" + File.separator;
    String videolocalPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_video_in" + File.separator;
    String videolocalOutPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_video_out" + File.separator;
    String soundlocalPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_sound" + File.separator;
    String filelocalPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_in" + File.separator;
    String filelocalOutPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_out" + File.separator;
    /**
     * The one player used for sound playback across all rows. It is null before the first play,
     * after pause, and after the current player completes. Play, pause, completion and the
     * progress runnable all read or replace it.
     */
    private MediaPlayer myPlayer;
    /**
     * Picasso instance bound to cAct, created once in the constructor and reused for every image
     * row.
     */
    Picasso picasso;

    /**
     * Returns the shared playback player, which is null when nothing has been played yet or
     * playback was paused or completed.
     */
    public MediaPlayer getMyPlayer() {
        return myPlayer;
    }

    /**
     * Keeps the given list instance itself rather than a copy, so addLists and the delete handlers
     * change the caller's list too.
     */
    public GalleryRecyclerAdapter(ArrayList<String> list, int rowLayout,Activity cAct,int position) {
        this.list = list;
        this.rowLayout = rowLayout;
        this.position = position;
        this.cAct = cAct;
        picasso =  Picasso.with(cAct);
    }

    /**
     * Holds every view a row layout may contain; the tab decides which ones are used, and for an
     * id the layout lacks, findViewById leaves that field null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llFileItem;
        public TextView tvFileName;
        public ImageView ivFileType;
        public ImageView ivImage;
        public RelativeLayout rlSoundPart;
        public ImageView btnSoundPlay;
        public ImageView btnSoundPause;
        public ImageView ivSoundDelete;
        public ImageView ivSoundShare;
        public ProgressBar pbSoundProgress;
        public TextView tvCurrentTime;
        public TextView tvTotalTime;

        public ViewHolder(View itemView) {
            super(itemView);
            llFileItem = (LinearLayout)itemView.findViewById(R.id.ll_file_item);
            tvFileName = (TextView)itemView.findViewById(R.id.tv_file_name);
            ivFileType = (ImageView)itemView.findViewById(R.id.iv_file_type);
            ivImage = (ImageView)itemView.findViewById(R.id.iv_gallery_photo_item);
            rlSoundPart = (RelativeLayout)itemView.findViewById(R.id.rl_sound_part);
            btnSoundPlay = (ImageView) itemView.findViewById(R.id.btn_play);
            btnSoundPause = (ImageView) itemView.findViewById(R.id.btn_pause);
            ivSoundDelete = (ImageView) itemView.findViewById(R.id.iv_sound_delete);
            ivSoundShare = (ImageView) itemView.findViewById(R.id.iv_sound_share);
            pbSoundProgress = (ProgressBar) itemView.findViewById(R.id.pb_sound_progress);
            tvCurrentTime = (TextView)itemView.findViewById(R.id.tv_sound_current_time);
            tvTotalTime = (TextView)itemView.findViewById(R.id.tv_sound_total_time);
        }
    }
    /**
     * Appends names at the end and notifies only the inserted range. With 5 names already shown
     * and 3 added, start is 5 and rows 5 to 7 are announced. start must be read before addAll, or
     * it would point past the new items.
     */
    public void addLists(ArrayList<String> list){
        int start = this.list.size();
        this.list.addAll(list);
        notifyItemRangeInserted(start,list.size());
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates the single rowLayout given at construction for every row; attachToRoot is false
        // because RecyclerView attaches the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // A null or empty list binds nothing; getItemCount reports 0 in that case as well.
        if(list==null || list.size()==0)
            return;
        if(position == 0){
            try{

                // The incoming image folder is tried first. If the file is absent, the outgoing
                // path is used without a further existence check, so a name found in neither
                // folder ends in Picasso's error drawable.
                String path = imagelocalPath + list.get(i);
                File file = new File(path);
                if (!file.exists()){
                    path = imagelocalOutPath + list.get(i);
                    file = new File(path);
                }

                // Picasso shows the camera placeholder while loading and the grey camera icon if
                // loading fails. Resizing to 80 dp square with centerCrop keeps the thumbnail
                // small, and tag(cAct) lets requests be paused or cancelled by that activity tag.
                picasso.load(file).placeholder(R.drawable.ic_camera_black_48dp).error(R.drawable.ic_camera_grey600_48dp).centerCrop()
                    .tag(cAct)
                        .resize(Utils.dpToPx(80), Utils.dpToPx(80))
                        .into(viewHolder.ivImage);
                // The click passes the tab, the tapped index i and the full name list, so
                // FullScreenView receives which item was tapped along with every name of the tab.
                viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(cAct,FullScreenView.class);
                        intent.putExtra("tab_position",position);
                        intent.putExtra("position",i);
                        intent.putExtra("local_image_path",list);
                        cAct.startActivity(intent);
                    }
                });
                }catch(Exception e){
                    AppLog.Log(TAG,"onBindViewHolder","Error loading images::");
                }

        }else if(position == 1){

            try {
                // Uses the same in-then-out folder lookup as images, but the chosen path string is
                // handed to ThumbnailUtils rather than the File.
                String path = videolocalPath + list.get(i);
                File f = new File(path);
                if(!f.exists()){
                    path = videolocalOutPath + list.get(i);
                    f = new File(path);
                }
                // MICRO_KIND asks for the smallest thumbnail, decoded synchronously during
                // binding. createVideoThumbnail may return null, which leaves the ImageView empty.
                Bitmap bMap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
                    viewHolder.ivImage.setImageBitmap(bMap);
                viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(cAct,FullScreenView.class);
                        intent.putExtra("tab_position",position);
                        intent.putExtra("position",i);
                        intent.putExtra("local_image_path",list);
                        cAct.startActivity(intent);
                    }
                });
            }catch (Exception ex){
                AppLog.Log(TAG,"onBindViewHolder","Error loading videos::");
            }
        }else if(position==2){
            // Each sound row starts idle, with play visible and pause hidden, because a recycled
            // holder may still carry the state of another row.
            viewHolder.btnSoundPause.setVisibility(View.GONE);
            viewHolder.btnSoundPlay.setVisibility(View.VISIBLE);
            // Sounds are looked up only in soundlocalPath; this final copy is what the click
            // handlers below capture.
            final String localPathSound = soundlocalPath + list.get(i);
            // A throwaway player is prepared only to read the duration. It is released in finally
            // whether or not preparation succeeded, and the shared myPlayer is not touched.
            MediaPlayer mp = null;
            FileInputStream fis = null;
            try {
                mp = new MediaPlayer();
                fis = new FileInputStream(new File(localPathSound));
                FileDescriptor fd = fis.getFD();
                mp.setDataSource(fd);
                mp.prepare();
                // The duration in ms is cut to whole seconds and split. For example, 125000 ms
                // gives second 125, dakika 2 and saniye 5, shown as "02:05". Values under 10 get a
                // leading zero, and a dakika of 100 or more prints all its digits.
                int second = mp.getDuration()/1000;
                int dakika = second / 60;
                int saniye = second % 60;
                String sdakika = "";
                String ssaniye = "";
                if(dakika<10)
                    sdakika = "0"+String.valueOf(dakika);
                else
                    sdakika = String.valueOf(dakika);
                if(saniye<10)
                    ssaniye = "0"+String.valueOf(saniye);
                else
                    ssaniye = String.valueOf(saniye);
                // If any step above throws, the catch is empty and tvTotalTime keeps whatever text
                // it had before.
                viewHolder.tvTotalTime.setText(sdakika + ":" + ssaniye);
            }catch(Exception ex){

            }finally{
                if(mp != null)
                    mp.release();
                if(fis != null){
                    try{
                        fis.close();
                    }catch(IOException ex){
                    }
                }
            }
            // Play builds a fresh player from the start of the file each time. It first releases
            // any player another row was using, so only one sound plays at a time.
            viewHolder.btnSoundPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try{

                        File file = new File(localPathSound);
                        // A missing file shows the start_play_recording_error toast instead of
                        // playing; the same toast appears for any exception thrown during setup.
                        if(file.exists()){

                            if(myPlayer != null)
                                myPlayer.release();
                            myPlayer = new MediaPlayer();

                            AppLog.Log(TAG,"onBindViewHolder","recorder file: "+localPathSound);
                            myPlayer.setDataSource(localPathSound);
                            // prepare() is synchronous, and the buttons switch to the playing
                            // state only after it returns. A file that fails to prepare leaves the
                            // row idle and reaches the catch.
                            myPlayer.prepare();
                            viewHolder.btnSoundPlay.setVisibility(View.GONE);
                            viewHolder.btnSoundPause.setVisibility(View.VISIBLE);
                            // Handler created on the UI thread during this click. Message 0 resets
                            // this row's bar and time text to zero, and the progress runnable is
                            // reposted on it.
                            final Handler mHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    switch (msg.what) {
                                        case 0:
                                            // removeMessages(0) drops any other pending reset
                                            // messages, so one reset is applied.
                                            removeMessages(0);
                                            viewHolder.pbSoundProgress.setProgress(0);
                                            viewHolder.tvCurrentTime.setText( "00:00");
                                            break;
                                        default:
                                            super.handleMessage(msg);
                                            break;
                                    }
                                }
                            };

                            // The prepared callback starts playback, sizes the bar to the duration
                            // in milliseconds and launches the per-second tick. The bar below
                            // therefore works in milliseconds while the text works in seconds.
                            myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                public void onPrepared(MediaPlayer mp) {
                                    // player pins the instance this tick belongs to, so the check
                                    // at the end of run can tell whether myPlayer has since been
                                    // replaced or cleared.
                                    final MediaPlayer player = mp;
                                    myPlayer.start();
                                    viewHolder.pbSoundProgress.setMax(myPlayer.getDuration());
                                    cAct.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            if (myPlayer != null) {
                                                try {
                                                    // Position is read twice: whole seconds for the
                                                    // text, and raw milliseconds for the bar, whose max
                                                    // is the duration in milliseconds. At 65400 ms the
                                                    // text becomes "01:05".
                                                    int mCurrentPosition = myPlayer.getCurrentPosition() / 1000;
                                                    viewHolder.tvCurrentTime.setText(String.valueOf(mCurrentPosition));
                                                    viewHolder.pbSoundProgress.setProgress(myPlayer.getCurrentPosition());
                                                    int dakika = mCurrentPosition / 60;
                                                    int saniye = mCurrentPosition % 60;
                                                    String ssaniye = "";
                                                    String sdakika = "";
                                                    if (saniye < 10)
                                                        ssaniye = "0" + String.valueOf(saniye);
                                                    else
                                                        ssaniye = String.valueOf(saniye);
                                                    if (dakika < 10)
                                                        sdakika = "0" + String.valueOf(dakika);
                                                    else
                                                        sdakika = String.valueOf(dakika);

                                                    viewHolder.tvCurrentTime.setText(sdakika + ":" + ssaniye);
                                                    if (viewHolder.tvCurrentTime.equals(viewHolder.tvTotalTime))
                                                        viewHolder.pbSoundProgress.setProgress(0);
                                                } catch (IllegalArgumentException | SecurityException | IllegalStateException illegalStateException) {
                                                }
                                            }
                                            // Reposts this runnable every 1000 ms on mHandler
                                            // while this player is still the current one.
                                            // removeMessages(0) in the handler clears only what=0
                                            // messages, not this posted runnable.
                                            if (myPlayer == player)
                                                mHandler.postDelayed(this, 1000);
                                        }
                                    });
                                }
                            });
                            AppLog.Log(TAG,"onBindViewHolder","after start: "+localPathSound);
                            // On completion the row returns to idle, message 0 resets the time
                            // text, and the finished player is released.
                            myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {

                                    viewHolder.btnSoundPlay.setVisibility(View.VISIBLE);
                                    viewHolder.btnSoundPause.setVisibility(View.GONE);
                                    viewHolder.pbSoundProgress.setProgress(0);
                                    mHandler.sendEmptyMessage(0);
                                    mp.release();
                                    // myPlayer is cleared only if it still points at this player;
                                    // if another row has already replaced it, the newer player is
                                    // kept. Clearing it also makes the tick's identity check fail,
                                    // ending its reposts.
                                    if (myPlayer == mp)
                                        myPlayer = null;
                                }
                            });
                        }
                        else
                            Toast.makeText(cAct,cAct.getResources().getString(R.string.start_play_recording_error),Toast.LENGTH_SHORT).show();
                    }catch(Exception ex){
                        ex.printStackTrace();
                        Toast.makeText(cAct,cAct.getResources().getString(R.string.start_play_recording_error),Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Pause stops and releases the player rather than pausing it, so the next play starts
            // from the beginning. It acts only when a player exists and is playing.
            viewHolder.btnSoundPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{

                        AppLog.Log(TAG,"onBindViewHolder","Sound File Stop Click");
                        if(myPlayer!=null && myPlayer.isPlaying()){
                            viewHolder.btnSoundPlay.setVisibility(View.VISIBLE);
                            viewHolder.btnSoundPause.setVisibility(View.GONE);
                            try{
                                myPlayer.stop();
                                myPlayer.release();
                                // Setting myPlayer to null makes the tick's identity check fail,
                                // so the runnable stops reposting.
                                myPlayer = null;
                                viewHolder.pbSoundProgress.setProgress(0);
                                viewHolder.tvCurrentTime.setText("00:00");
                                AppLog.Log(TAG,"onBindViewHolder","Sound File paused");
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }catch(IllegalStateException ilex){

                    }catch(Exception ex){

                    }

                }
            });

            viewHolder.ivSoundShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file = new File(localPathSound);
                    Uri uri = Uri.fromFile(file);

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.setType("audio/*");
                    cAct.startActivity(Intent.createChooser(sendIntent, cAct.getResources().getString(R.string.share)));
                }
            });
            // Deletion asks for confirmation. On OK the file is deleted, and only if delete
            // returns true is index i removed from list and the rows rebound. A failed delete
            // leaves the list as it was and shows error_general.
            viewHolder.ivSoundDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new AlertDialog.Builder(cAct)
                            .setMessage(cAct.getResources().getString(R.string.sound_will_be_deleted))
                            .setCancelable(true)
                            .setPositiveButton(cAct.getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    File file = new File(localPathSound);
                                    Boolean result = file.delete();
                                    if(result){
                                        list.remove(i);
                                        // notifyDataSetChanged rebinds the shown rows, so their
                                        // click handlers are recreated with indexes matching the
                                        // shortened list.
                                        notifyDataSetChanged();
                                    }else
                                        Toast.makeText(cAct,cAct.getResources().getString(R.string.error_general),Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton(cAct.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });

        } else if(position == 3){

            try{

                // Documents use the same in-then-out folder lookup as images and videos.
                String path = filelocalPath + list.get(i);
                File f = new File(path);
                if(!f.exists()){
                    path = filelocalOutPath + list.get(i);
                    f = new File(path);
                }
                // The label is the part after the first '-': "42-report.pdf" gives "report.pdf",
                // "a-b-c.pdf" gives just "b", and a name without '-' gives an empty label. Labels
                // longer than 18 characters are cut to 18 and end with "...".
                String name =f.getName();
                String[] filename_arr = name.split("-");
                String fileName = "";
                if(filename_arr.length>1)
                    fileName = filename_arr[1];
                if(fileName.length()>18)
                    fileName = fileName.substring(0,18) + "...";
                // The second line is the size from Utils.fileSize on f.length(), which is 0 for a
                // missing file.
                fileName = fileName + "\n"+Utils.fileSize(f.length());
                viewHolder.tvFileName.setText(fileName);

                String message = f.getName();
                // The icon is chosen by name suffix without a dot, so any name ending in "pdf"
                // matches. Unknown suffixes also get the PDF icon.
                if(message.endsWith("pdf")) {
                    viewHolder.ivFileType.setImageDrawable(cAct.getResources().getDrawable(R.drawable.ic_file_pdf));
                }else if (message.endsWith("doc") || message.endsWith("docx")){
                    viewHolder.ivFileType.setImageDrawable(cAct.getResources().getDrawable(R.drawable.ic_file_document));
                }else if (message.endsWith("ppt") || message.endsWith("pptx")){
                    viewHolder.ivFileType.setImageDrawable(cAct.getResources().getDrawable(R.drawable.ic_file_powerpoint));
                }else if (message.endsWith("xls") || message.endsWith("xlsx")){
                    viewHolder.ivFileType.setImageDrawable(cAct.getResources().getDrawable(R.drawable.ic_file_excel));
                }else{
                    viewHolder.ivFileType.setImageDrawable(cAct.getResources().getDrawable(R.drawable.ic_file_pdf));
                }
                // Final copy of the resolved file for the listeners below; all of them act on this
                // path rather than resolving the name again.
                final File ff = f;

                // Opening uses ACTION_VIEW with a MIME type guessed from the extension. The same
                // handler is set on both itemView and llFileItem, so taps on either open the file.
                // Any failure, including no app able to open the type, ends in
                // showNoActivityError.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            try{
                                Intent  myIntent = new Intent(android.content.Intent.ACTION_VIEW);
                                // getFileExtensionFromUrl works on the file Uri string. For an
                                // unknown extension, getMimeTypeFromExtension returns null and the
                                // intent carries no type.
                                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(ff).toString());
                                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                myIntent.setDataAndType(Uri.fromFile(ff), mimetype);
                                cAct.startActivity(myIntent);

                            }catch (Exception ex){

                                showNoActivityError();
                            }

                        }catch(ActivityNotFoundException ex){
                            showNoActivityError();
                        }
                    }
                });
                viewHolder.llFileItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            try{
                                Intent  myIntent = new Intent(android.content.Intent.ACTION_VIEW);
                                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(ff).toString());
                                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                myIntent.setDataAndType(Uri.fromFile(ff), mimetype);
                                cAct.startActivity(myIntent);
                            }catch (Exception ex){
                                ex.getMessage();
                                showNoActivityError();
                            }

                        }catch(ActivityNotFoundException ex){
                            showNoActivityError();
                        }
                    }
                });

                // Document rows reuse the sound row's delete and share icons. The confirmation
                // text differs, but the delete-then-remove steps match the sound row.
                viewHolder.ivSoundDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(cAct)
                                .setMessage(cAct.getResources().getString(R.string.file_will_be_deleted))
                                .setCancelable(true)
                                .setPositiveButton(cAct.getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        Boolean result = ff.delete();
                                        if(result){
                                            list.remove(i);
                                            notifyDataSetChanged();
                                        }else
                                            Toast.makeText(cAct,cAct.getResources().getString(R.string.error_general),Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .setNegativeButton(cAct.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                    }
                });

                viewHolder.ivSoundShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.fromFile(ff);
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        sendIntent.setType("*/*");
                        cAct.startActivity(Intent.createChooser(sendIntent, cAct.getResources().getString(R.string.share)));
                    }
                });
            }catch (Exception ex){
                // Any exception while binding a document row hides the name label; listeners set
                // before the failure stay in place.
                viewHolder.tvFileName.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a one-button dialog with error_no_activity_for_file. OK cancels the dialog, and the
     * BUTTON_NEGATIVE case does nothing because no negative button is added.
     */
    private void showNoActivityError() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.cancel();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(cAct);
        builder.setMessage(cAct.getResources().getString(R.string.error_no_activity_for_file)).setPositiveButton(cAct.getResources().getString(R.string.btn_ok), dialogClickListener)
                .show();
    }

    @Override
    public long getItemId(int position) {
        // The item id is the adapter position, so ids shift when a name is removed. The parameter
        // here shadows the tab field of the same name.
        return position;
    }

    @Override
    public int getItemCount() {
        // Null-safe count: a null list yields 0 rows.
        return list == null ? 0 : list.size();
    }
}
