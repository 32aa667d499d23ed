// Stand-in for com.aviary.android.feather.sdk.FeatherActivity (the Aviary photo editor SDK's editor
// screen, not served by any registry). Plain: makes no change; it copies the image given as the
// intent's data (a file path, file:// or content:// Uri) to the output Uri when asked to save an
// unchanged image, and finishes with RESULT_OK, the output Uri as data and "bitmap-changed" false.
// Needs <activity android:name="com.aviary.android.feather.sdk.FeatherActivity" /> in the manifest.
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FeatherActivity extends Activity {

    private static final String TAG = FeatherActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getData();
        Uri output = intent.getParcelableExtra(AviaryIntent.EXTRA_OUTPUT);
        try {
            if (intent.getBooleanExtra(AviaryIntent.EXTRA_SAVE_WITH_NO_CHANGES, false)) {
                copy(input, output);
            }
            Intent result = new Intent();
            result.setData(output);
            result.putExtra("bitmap-changed", false);
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            Log.e(TAG, "could not copy " + input + " to " + output, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void copy(Uri input, Uri output) throws IOException {
        InputStream in = "content".equals(input.getScheme())
                ? getContentResolver().openInputStream(input)
                : new FileInputStream(new File(input.getPath()));
        try {
            OutputStream out = "content".equals(output.getScheme())
                    ? getContentResolver().openOutputStream(output)
                    : new FileOutputStream(new File(output.getPath()));
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
