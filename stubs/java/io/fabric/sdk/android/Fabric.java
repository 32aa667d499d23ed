// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served by any registry). Plain: no
// kit is started and nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
