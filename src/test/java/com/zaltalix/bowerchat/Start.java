/*
 * Runs the app from its splash screen to whatever screen it starts next, then reports that screen
 * as text and as an image. The splash is built directly, and the first intent it starts names the
 * next class. That class is launched, given 500 ms to settle, printed from its visible texts and
 * drawn to a PNG. Host.tearDown sits in finally so it runs even when a step throws.
 */
package com.zaltalix.bowerchat;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): runs SplashActivity under Robolectric with the stand-ins up, lets it
 * reach its next screen, prints that screen and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() {
        Host.setUp();
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Host.waitFor("the screen after the splash", () -> !Host.startedActivities().isEmpty());
            String next = Host.startedActivities().get(0).getComponent().getClassName();
            Activity screen;
            try {
                // The class name comes from the started intent, so it is loaded by name and must
                // be an Activity.
                screen = Host.launchNext(Class.forName(next).asSubclass(Activity.class));
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            Host.idleFor(500);
            View root = screen.getWindow().getDecorView();
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : Host.visibleTexts(root)) {
                System.out.println("  " + text);
            }
            File png = new File("target/start-screen.png");
            Host.savePng(root, png);
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            Host.tearDown();
        }
    }
}
