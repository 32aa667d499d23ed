/*
 * Gives a ViewPager one page per drawable resource id, and builds each page as a new ImageView
 * that fills the container. instantiateItem adds the view and returns that same view as the page
 * key. isViewFromObject matches pages by identity, and destroyItem removes the view, so no page
 * view is ever reused.
 */
package com.zaltalix.bowerchat.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Tutorial pages: one full-page image per drawable.
 */
public class TutorialImageAdapter extends PagerAdapter {

    private final Context context;
    private final List<Integer> drawables;

    public TutorialImageAdapter(Context context, List<Integer> drawables) {
        this.context = context;
        this.drawables = drawables;
    }

    @Override
    public int getCount() {
        return drawables.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // CENTER_CROP scales the image to cover the whole page and cuts off what overflows, so
        // images of any aspect ratio leave no empty bars.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(drawables.get(position));
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
