/*
 * Picasso request handler that turns a request URI into a MINI_KIND video thumbnail. It first
 * tries to resolve the URI to a file path with Utils.getRealPathFromURI2. If that returns null, it
 * passes the URI's string form directly to ThumbnailUtils. The bitmap is returned tagged as loaded
 * from disk.
 */
package com.zaltalix.bowerchat.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class VideoRequestHandler extends RequestHandler
{
    private static final String TAG = VideoRequestHandler.class.getSimpleName();
    Activity mContext;

    public VideoRequestHandler(final Activity c)
    {
        this.mContext = c;
    }

    @Override
    public boolean canHandleRequest(Request data)
    {
        // Returning true makes this handler accept every request Picasso offers it, whatever the
        // URI scheme.
        return true;
    }

    @Override
    public Result load(final Request _data, final int _percentage) throws IOException
    {
        Bitmap bm;
        AppLog.Log(TAG, "load", "VideoRequestHandler :: data.uri.getPath() :: " + _data.uri.getPath());

        if (Utils.getRealPathFromURI2(String.valueOf(_data.uri), mContext) == null)
        {
            // No resolved path: the raw URI string itself is used as the file path for the
            // thumbnail.
            bm = ThumbnailUtils.createVideoThumbnail(String.valueOf(_data.uri), MediaStore.Video.Thumbnails.MINI_KIND);
        } else
        {
            bm = ThumbnailUtils.createVideoThumbnail(Utils.getRealPathFromURI2(String.valueOf(_data.uri), mContext), MediaStore.Video.Thumbnails.MINI_KIND);
        }
        return new Result(bm, Picasso.LoadedFrom.DISK);
    }
}
