/*
 * A media scanner client that, once connected, asks the scanner to scan each entry directly inside
 * one directory and disconnects when a scan completes. setScanner must be called before
 * connecting, or the callbacks find no scanner.
 */
package com.zaltalix.bowerchat.helper;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MyMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient{
    private MediaScannerConnection mScanner;
    private File mScanDir;

    public MyMediaScannerConnectionClient(File dir){
        mScanDir = dir;
    }

    public void onMediaScannerConnected(){
        // listFiles returns null when the path is not a readable directory, and it does not
        // descend into subfolders.
        final File[] files = mScanDir.listFiles();
        if (files != null) {
            for(final File f : files){
                final String path = f.getAbsolutePath();
                mScanner.scanFile(path, null);
            }
        }
    }

    public void onScanCompleted(String path,Uri uri) {
        mScanner.disconnect();
    }

    public void setScanner(MediaScannerConnection scanner){
        mScanner = scanner;
    }
}
