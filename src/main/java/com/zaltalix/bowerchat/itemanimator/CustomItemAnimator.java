package com.zaltalix.bowerchat.itemanimator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The item animator of the app's lists: RecyclerView's default add, remove, move and change
 * animations.
 */
public class CustomItemAnimator extends DefaultItemAnimator {
}
