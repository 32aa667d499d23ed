/*
 * Lists the media files kept on external storage for the friend shown by
 * UserDetailGalleryActivity, one tab per position: 0 images, 1 videos, 2 sounds, 3 other files.
 * Each onResume rebuilds the list from scratch: it reads the friend from the host, keeps non-empty
 * files whose names start with the user id and an underscore, merges the incoming and outgoing
 * folders (sounds use one folder), sorts the names and gives them to a new GalleryRecyclerAdapter
 * with a layout chosen for the tab. Images and videos show in a four-column grid, sounds and files
 * in a vertical list. onPause stops the adapter's player if it is playing.
 */
package com.zaltalix.bowerchat.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.UserDetailGalleryActivity;
import com.zaltalix.bowerchat.adapter.GalleryRecyclerAdapter;
import com.zaltalix.bowerchat.models.UserDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GalleryFragment extends Fragment {

    /**
     * Replaced on every onResume; onPause reaches its player.
     */
    GalleryRecyclerAdapter adapter;
    RecyclerView rvList;
    /**
     * Chooses the tab: 0 images, 1 videos, 2 sounds, 3 files; any other value leaves the list
     * without an adapter.
     */
    int position;
    /**
     * Holds bare file names, not paths, for whichever tab this is; cleared at the start of each
     * onResume so repeated resumes do not add duplicates.
     */
    ArrayList<String> images = new ArrayList<>();
    /**
     * Folders of the last scan; the sound tab sets only localPath and leaves localPathOut
     * unchanged.
     */
    String localPath, localPathOut;
    UserDetail friendDetail;

    public GalleryFragment() {

    }

    /**
     * position is kept in the arguments too, so a tab that the system rebuilds with the
     * no-argument constructor gets it back in onCreateView.
     */
    public GalleryFragment(UserDetail friendDetail, int position) {
        this.friendDetail = friendDetail;
        this.position = position;
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.gallery_fragment, container, false);
        // Expects the arguments to hold position, as the two-argument constructor sets them.
        position = getArguments().getInt("position");
        rvList = (RecyclerView) view.findViewById(R.id.list);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String user_id;
        images.clear();
        // The host must be a UserDetailGalleryActivity or the cast throws; with no friend the
        // method returns before touching the list, leaving any earlier adapter in place.
        UserDetail friendDetail = ((UserDetailGalleryActivity) getActivity()).getFriendDetail();

        if (friendDetail != null) {
            if (friendDetail.isGroup()) {
                user_id = String.valueOf(friendDetail.getUserId());
            } else {
                user_id = String.valueOf(friendDetail.getUserId());
            }
            // The underscore makes the match cover the whole id: for id 12 the prefix is "12_", so
            // "12_a.jpg" is listed but "123_a.jpg" is not.
            user_id += "_";
        } else
            return;

        if (position == 0) {
            rvList.setLayoutManager(new GridLayoutManager(getActivity(), 4));

            // Incoming and outgoing folders under BowerChat on external storage; a folder that
            // does not exist makes listFiles return null, which the checks below skip.
            localPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_in" + File.separator;
            localPathOut = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_out" + File.separator;
            File imageFileDir = new File(localPath);
            File[] imageFiles = imageFileDir.listFiles();
            if (imageFiles != null)
                for (File f : imageFiles) {
                    // Zero-length files are left out of the list.
                    if (f.getName().startsWith(user_id)&&f.length()>0) {
                        images.add(f.getName());
                    }
                }
            File imageFileOutDir = new File(localPathOut);
            File[] imageOutFiles = imageFileOutDir.listFiles();
            if (imageOutFiles != null)
                for (File f : imageOutFiles) {
                    if (f.getName().startsWith(user_id)&&f.length()>0) {
                        images.add(f.getName());
                    }
                }

            // Plain string order merges both folders into one list, so "12_b" comes before "12_c"
            // whichever folder each came from.
            if (images.size() != 0) {
                Collections.sort(images);
            }

            // A new adapter on each resume picks up files added or removed while the screen was
            // paused.
            adapter = new GalleryRecyclerAdapter(images, R.layout.galleryitem, getActivity(), position);

            rvList.setAdapter(adapter);
        } else if (position == 1) {
            // Videos use the same four-column grid and the same in and out folder pattern as
            // images.
            rvList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            localPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_video_in" + File.separator;
            localPathOut = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_video_out" + File.separator;
            File videoFileDir = new File(localPath);
            File[] videoFiles = videoFileDir.listFiles();
            if (videoFiles != null)
                for (File f : videoFiles) {
                    if (f.getName().startsWith(user_id)&&f.length()>0) {
                        images.add(f.getName());
                    }

                }
            File videoFileOutDir = new File(localPathOut);
            File[] videoOutFiles = videoFileOutDir.listFiles();
            if (videoOutFiles != null)
                for (File f : videoOutFiles) {
                    if (f.getName().startsWith(user_id)&&f.length()>0) {
                        images.add(f.getName());
                    }
                }
            if (images.size() != 0) {
                Collections.sort(images);
            }
            adapter = new GalleryRecyclerAdapter(images, R.layout.galleryitem, getActivity(), position);

            rvList.setAdapter(adapter);
        } else if (position == 2) {
            // Sounds use a single folder, so only localPath is built for this tab.
            rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
            localPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_sound" + File.separator;

            File videoFileDir = new File(localPath);
            File[] videoFiles = videoFileDir.listFiles();
            if (videoFiles != null)
                for (File f : videoFiles) {
                    if (f.getName().startsWith(user_id)&&f.length()>0) {
                        images.add(f.getName());
                    }

                }
            if (images.size() != 0) {
                Collections.sort(images);
            }
            // The sound row layout is passed instead of the grid item used for images and videos.
            adapter = new GalleryRecyclerAdapter(images, R.layout.gallery_sound_item, getActivity(), position);

            rvList.setAdapter(adapter);
        } else if (position == 3) {
            // Files show as a list and, like images and videos, merge an incoming and an outgoing
            // folder.
            rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
            localPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_in" + File.separator;
            localPathOut = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_out" + File.separator;


            File videoFileDir = new File(localPath);
            File[] videoFiles = videoFileDir.listFiles();
            if (videoFiles != null)
                for (File f : videoFiles) {
                    if (f.getName().startsWith(user_id)&&f.length()>0) {
                        images.add(f.getName());
                    }

                }


            File videoFileOutDir = new File(localPathOut);
            File[] videoOutFiles = videoFileOutDir.listFiles();
            if (videoOutFiles != null)
                for (File f : videoOutFiles) {
                    if (f.getName().startsWith(user_id)&&f.length()>0) {
                        images.add(f.getName());
                    }
                }

            if (images.size() != 0) {
                Collections.sort(images);
            }

            adapter = new GalleryRecyclerAdapter(images, R.layout.gallery_file_item, getActivity(), position);

            rvList.setAdapter(adapter);
        }
    }

    @Override
    public void onPause() {
        try {
            // If adapter is null, because no friend was found on the first resume or position is
            // outside 0 to 3, this access throws and the catch swallows it, so super.onPause is
            // still reached as Android requires.
            if (adapter.getMyPlayer() != null && adapter.getMyPlayer().isPlaying()) {
                adapter.getMyPlayer().stop();
            }
        } catch (Exception e) {
        }
        super.onPause();
    }
}
