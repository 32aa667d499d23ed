/*
 * Opens the studio screen for a signed-in user and checks its title and that the studio tab
 * fragment fills the replace container. It then checks that back closes the screen.
 */
package com.zaltalix.bowerchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.zaltalix.bowerchat.fragments.TabStudioFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudioActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
        Host.signIn(Host.registerUser("Deniz"));
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void studioShowsItsPage() {
        StudioActivity studio = Host.launch(StudioActivity.class);
        assertEquals(studio.getString(R.string.tab_studio), studio.getSupportActionBar().getTitle().toString());
        Fragment page = studio.getSupportFragmentManager().findFragmentById(R.id.replace);
        assertTrue(page instanceof TabStudioFragment);
        // The fragment's view must be the container's first child, not merely attached somewhere
        // else.
        assertEquals(page.getView(), ((ViewGroup) studio.findViewById(R.id.replace)).getChildAt(0));

        studio.onBackPressed();
        assertTrue(studio.isFinishing());
    }
}
