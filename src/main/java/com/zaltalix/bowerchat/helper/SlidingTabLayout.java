/*
 * Draws a horizontally scrolling row of text tabs for a ViewPager and keeps it in step with the
 * pager. setViewPager needs the pager's adapter to be set already: it registers a PageListener and
 * builds one tab per page title. As the pager scrolls, PageListener hands the position and offset
 * to TabStrip, which redraws the indicator between two tabs, and it scrolls the row along with it.
 * onPageSelected sets the tabs' selected flags. No indicator is drawn until a TabColorizer is set.
 */
package com.zaltalix.bowerchat.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one per page title, with an indicator line under the current tab
 * that follows the pager while it scrolls. Tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Read only in populateTabStrip, so it must be set before setViewPager to have any effect.
     */
    private boolean distributeEvenly;
    /**
     * The last scroll state the pager reported. onPageSelected uses it to tell a jump made while
     * the pager is idle from a drag, whose scrolling already moves the indicator.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the full width, which the weighted, evenly
        // distributed tabs need in order to share the row.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * True gives every tab the same width, sharing the whole row.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Each call adds a listener and appends tabs; nothing from an earlier call is removed.
        viewPager.addOnPageChangeListener(new PageListener());
        populateTabStrip();
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = dp(16);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives each of n tabs 1/n of the strip. Otherwise each tab
            // takes its text width and the row may scroll.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tabStrip.addView(tab, params);
            // Only the tab of the pager's current page starts out selected.
            tab.setSelected(i == viewPager.getCurrentItem());
        }
        // Places the indicator under the current tab before any scroll event arrives.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        // Scrolls by the tab's left edge plus the offset share of its width. For example, offset
        // 0.5 on a 200 px tab starting at x=400 scrolls to 500. HorizontalScrollView keeps the
        // position within the content.
        scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
    }

    private int dp(int value) {
        // Truncates density-scaled pixels; for example, 16 dp at density 2.625 gives 42.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is dragging or settling, onPageScrolled already moves the indicator,
            // so it is snapped here only when the pager is idle.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0f);
            }
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    }

    /**
     * The tabs in a row, drawing the indicator under the selected tab, moved along by the
     * scroll offset towards the next one.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private TabColorizer colorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            // 3 dp, truncated to whole pixels.
            indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            // Moves both edges toward the next tab by the offset. With the current tab at 0–100,
            // the next at 100–250 and offset 0.4, the indicator spans 40–160. After the last tab,
            // next is null and the indicator stays put.
            if (selectionOffset > 0f && next != null) {
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            // Without a colorizer nothing is drawn, so setCustomTabColorizer is required for a
            // visible indicator.
            if (colorizer == null) {
                return;
            }
            // The color comes from the position being left, so it changes only when the pager
            // reports the next position.
            indicatorPaint.setColor(colorizer.getIndicatorColor(selectedPosition));
            // Fills a band indicatorHeight pixels tall at the bottom of the strip across the
            // interpolated span.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
