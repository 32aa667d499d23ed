// Stand-in for com.aviary.android.feather.sdk.FeatherActivity (the Aviary photo editor SDK's editor
// screen, not served by any registry). Plain: makes no change; it copies the image file given as
// the intent's data to the output file and finishes with RESULT_OK, the output Uri as data and
// "bitmap-changed" false.
// Needs <activity android:name="com.aviary.android.feather.sdk.FeatherActivity" /> in the manifest.
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FeatherActivity extends Activity {

    private static final String TAG = FeatherActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getData();
        Uri output = intent.getParcelableExtra(AviaryIntent.EXTRA_OUTPUT);
        try {
            Files.copy(Paths.get(input.getPath()), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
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
}
