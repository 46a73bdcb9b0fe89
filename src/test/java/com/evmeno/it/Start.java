package com.evmeno.it;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in its host: the API replacement on loopback, then Splash, and prints the screen that shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host.up();
        Robolectric.buildActivity(Splash.class).setup();
        Host.idle();
        // Robolectric records the activity Splash asks for without starting it; next() launches
        // it.
        Activity screen = Host.next();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println(Host.screen(screen.getWindow().getDecorView()));
    }
}
