// Stand-in for com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels (Aviary photo
// editor SDK, not served by any registry): the output size the code asks for.
package com.aviary.android.feather.sdk.internal.headless.utils;

public enum MegaPixels {
    Mp5
}
