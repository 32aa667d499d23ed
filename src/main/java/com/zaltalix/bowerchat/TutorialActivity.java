/*
 * Runs a full-screen onboarding slideshow of six drawables in a ViewPager and then leads to
 * RegisterActivity. The page listener writes the field i as the settled page plus one. The Next
 * button and onBackPressed read i to move forward or back. onPageSelected hides Skip and Next and
 * shows Start on the last slide. Skip and Start both open registration and finish this activity.
 * Fullscreen is set again on resume and on every focus change.
 */
package com.zaltalix.bowerchat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.zaltalix.bowerchat.adapter.TutorialImageAdapter;
import com.zaltalix.bowerchat.helper.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends AppCompatActivity
{
    /**
     * Holds one past the page last reported by onPageScrolled. After settling on page 2 it is 3,
     * so Next opens page 3 and Back opens page 1. It is 0 before any scroll callback.
     */
    int i = 0;
    private ViewPager viewPager;
    RelativeLayout rl_skip, rl_next, rl_start;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Below API 16 the system UI flag set a few lines down is not available, so the
        // window-level fullscreen flag is used instead.
        if (Build.VERSION.SDK_INT < 16)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_tutorial);
        View decorView = getWindow().getDecorView();
        // The system can clear this visibility flag, which is why onResume and
        // onWindowFocusChanged set it again.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);


        viewPager = (ViewPager) this.findViewById(R.id.viewPager);

        try
        {
            //Initialize the Interpolator
            Interpolator sInterpolator = new AccelerateInterpolator();
            Field mScroller;
            // Replaces ViewPager's private scroller with a FixedSpeedScroller using an
            // accelerating interpolator, so page changes made by setCurrentItem follow that
            // scroller's timing. If the field is missing or cannot be set, the catch leaves the
            // pager with its own scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), sInterpolator);
            mScroller.set(viewPager, scroller);
        }

        catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e)
        {
        }


        // Slide drawable IDs in display order. The index list.size() - 1, which is 5, is what
        // onPageSelected treats as the last slide.
        final List<Integer> list = new ArrayList<>();

        list.add(R.drawable.tutorial_1);
        list.add(R.drawable.tutorial_2);
        list.add(R.drawable.tutorial_3);
        list.add(R.drawable.tutorial_4);
        list.add(R.drawable.tutorial_5);
        list.add(R.drawable.tutorial_6);

        TutorialImageAdapter adapter = new TutorialImageAdapter(TutorialActivity.this, list);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(i);


        // relative layout
        rl_next = (RelativeLayout) findViewById(R.id.rl_next);
        rl_skip = (RelativeLayout) findViewById(R.id.rl_skip);
        rl_start = (RelativeLayout) findViewById(R.id.rl_start);


        // Finishing after starting registration means Back from RegisterActivity does not return
        // to the tutorial.
        rl_skip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent skip = new Intent(TutorialActivity.this, RegisterActivity.class);
                startActivity(skip);
                finish();
            }
        });
        rl_next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Relies on i instead of the pager's current item. Once a page has settled, i is
                // the next index, and Next is hidden on the last slide, so it never points past
                // the end.
                viewPager.setCurrentItem(i);

            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // While dragging, position is the page at the left edge, so i changes during the
                // scroll. At rest it equals the current page plus one.
                i = position + 1;
            }

            @Override
            public void onPageSelected(int position)
            {
                if (position == list.size() - 1)
                {
                    //last page. make button visible
                    rl_start.setVisibility(View.VISIBLE);
                    rl_skip.setVisibility(View.GONE);
                    rl_next.setVisibility(View.GONE);
                    // rl_start gets its listener only after the last slide has been selected. Each
                    // later visit sets a new listener that does the same thing.
                    rl_start.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent skip = new Intent(TutorialActivity.this, RegisterActivity.class);
                            startActivity(skip);
                            finish();
                        }
                    });
                }
                else
                {
                    //not the last slide.
                    rl_start.setVisibility(View.GONE);
                    rl_skip.setVisibility(View.VISIBLE);
                    rl_next.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume()
    {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        // Because i is the current page plus one, i - 2 is the previous page. On page 3, i is 4,
        // so Back goes to page 2. On page 0, i is 1, so the activity finishes.
        if (i > 1)
            viewPager.setCurrentItem(i - 2);
        else
            finish(); // finish activity

    }
}
