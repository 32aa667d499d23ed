// Stand-in for com.aviary.android.feather.sdk.AviaryIntent (Aviary photo editor SDK, not served by
// any registry). Plain: the Builder makes an Intent for FeatherActivity, the stand-in editor, which
// hands back the image it was given unchanged.
package com.aviary.android.feather.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;

public class AviaryIntent {

    static final String EXTRA_OUTPUT = "output";

    public static class Builder {

        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, FeatherActivity.class);
        }

        /** The image to edit. */
        public Builder setData(Uri data) {
            intent.setData(data);
            return this;
        }

        /** Where the edited image is written. */
        public Builder withOutput(Uri output) {
            intent.putExtra(EXTRA_OUTPUT, output);
            return this;
        }

        /** The plain editor has no tools. */
        public Builder withToolList(ToolLoaderFactory.Tools[] tools) {
            return this;
        }

        /** The plain editor writes the given image's own bytes, so its format stays. */
        public Builder withOutputFormat(Bitmap.CompressFormat format) {
            return this;
        }

        /** The plain editor keeps the given image's size. */
        public Builder withOutputSize(MegaPixels size) {
            return this;
        }

        /** The plain editor asks nothing on exit. */
        public Builder withNoExitConfirmation(boolean noExitConfirmation) {
            return this;
        }

        /** The plain editor always writes the unchanged image to the output. */
        public Builder saveWithNoChanges(boolean saveWithNoChanges) {
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
