// Stand-in for org.solovyev.android.views.llm.LinearLayoutManager (serso's
// android-linear-layout-manager, not served by any registry), which lets a RecyclerView wrap its
// content. The support library's LinearLayoutManager (28.0.0) measures wrap_content itself, so the
// stand-in is that manager.
package org.solovyev.android.views.llm;

import android.content.Context;

public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
