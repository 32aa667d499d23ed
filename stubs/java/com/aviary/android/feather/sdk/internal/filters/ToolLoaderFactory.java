// Stand-in for com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory (Aviary photo
// editor SDK, not served by any registry): only the names of the editor's tools the code offers.
package com.aviary.android.feather.sdk.internal.filters;

public class ToolLoaderFactory {

    public enum Tools {
        DRAW, TEXT, CROP, EFFECTS
    }
}
