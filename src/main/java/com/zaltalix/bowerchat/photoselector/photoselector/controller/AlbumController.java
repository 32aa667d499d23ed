/*
 * Queries the device MediaStore for external images to build photo lists and album summaries. Each
 * method runs its own query through the stored ContentResolver and walks the cursor from the last
 * row back to the first. Each keeps only rows that pass a size check, closes the cursor and
 * returns an empty list when there are no rows. getCurrent covers all images, getAlbums groups
 * them by bucket name behind a leading recent entry, and getAlbum covers one bucket.
 */
package com.zaltalix.bowerchat.photoselector.photoselector.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.photoselector.photoselector.model.AlbumModel;
import com.zaltalix.bowerchat.photoselector.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumController {

    private ContentResolver resolver;
    private Context context;

    public AlbumController(Context context) {
        resolver = context.getContentResolver();
        this.context = context;
    }

    public List<PhotoModel> getCurrent() {
        List<PhotoModel> photos;

        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                Media.DATA, Media.DATE_ADDED, Media.SIZE
        }, null, null, Media.DATE_ADDED);
        // On a fresh cursor, moveToNext is true only if at least one row exists. The code then
        // jumps to the last row and walks backwards, so with DATE_ADDED ascending the newest image
        // comes first.
        if (cursor != null && cursor.moveToNext()) {
            photos = new ArrayList<PhotoModel>();
            cursor.moveToLast();
            // Only rows larger than 10240 bytes are added, so an image of exactly 10240 bytes is
            // left out.
            do {

                    //limit to 10 KB
            	if (cursor.getLong(cursor
                        .getColumnIndex(Media.SIZE))>10240) {

            	PhotoModel photoModel = new PhotoModel();
                photoModel.setOriginalPath(cursor.getString(cursor
                        .getColumnIndex(Media.DATA)));
                photos.add(photoModel);
            	}
            } while (cursor.moveToPrevious());
        } else {
            photos = new ArrayList<PhotoModel>();
        }
        if (cursor != null) {
            cursor.close();
        }
        return photos;
    }

    public List<AlbumModel> getAlbums() {
        List<AlbumModel> albums;
        Map<String, AlbumModel> albumMap = new HashMap<String, AlbumModel>();
        // No sort order is passed, so rows arrive in the provider's default order, and albums
        // after recent follow that order.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                Media.DATA, Media.BUCKET_DISPLAY_NAME, Media.SIZE
        }, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            cursor.moveToLast();
            // The recent entry starts at count 0 and takes the last row's path as its cover before
            // any size check.
            AlbumModel recent = new AlbumModel(context.getResources().getString(R.string.recent_photos), 0,
                    cursor.getString(cursor.getColumnIndex(Media.DATA)), true);

            albums = new ArrayList<AlbumModel>();
            albums.add(recent);

            do {
            	// This test keeps images of exactly 10240 bytes. getCurrent and getAlbum require
            	// more than 10240.
            	if(cursor.getInt(cursor.getColumnIndex(Media.SIZE))>=10240)
            	{
                recent.increaseCount();
                String name = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
                // The first row of a bucket creates its album with count 1 and that row's path as
                // cover; later rows only increment it. For example, three qualifying rows in one
                // bucket give that album count 3, and they add 3 to recent.
                if (albumMap.keySet().contains(name)) {
                    albumMap.get(name).increaseCount();
                } else {
                    AlbumModel model = new AlbumModel(name, 1,
                            cursor.getString(cursor.getColumnIndex(Media.DATA)));
                    albumMap.put(name, model);
                    albums.add(model);
                }

            	}
            } while (cursor.moveToPrevious());
        } else {
            albums = new ArrayList<AlbumModel>();
        }
        if (cursor != null) {
            cursor.close();
        }
        return albums;
    }

    public List<PhotoModel> getAlbum(String name) {
        List<PhotoModel> photos;
        // Filters on the bucket name through a bound argument and sorts by DATE_ADDED ascending.
        // The backward walk then puts the newest image first.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                Media.BUCKET_DISPLAY_NAME, Media.DATA, Media.DATE_ADDED, Media.SIZE
        }, Media.BUCKET_DISPLAY_NAME + " = ?", new String[] {
            name
        }, Media.DATE_ADDED);
        if (cursor != null && cursor.moveToNext()) {
            photos = new ArrayList<PhotoModel>();
            cursor.moveToLast();
            do {

            	if (cursor.getLong(cursor
                        .getColumnIndex(Media.SIZE))>10240) {
            	
                PhotoModel photoModel = new PhotoModel();
                photoModel.setOriginalPath(cursor.getString(cursor
                        .getColumnIndex(Media.DATA)));
                photos.add(photoModel);
            	}
            } while (cursor.moveToPrevious());
        } else {
            photos = new ArrayList<PhotoModel>();
        }
        if (cursor != null) {
            cursor.close();
        }
        return photos;
    }

}
