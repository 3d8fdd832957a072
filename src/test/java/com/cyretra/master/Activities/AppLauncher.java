package com.cyretra.master.Activities;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start (README): Robolectric stands for Android and opens the launcher screen Splash
 * against the API stand-in, then prints the screen Splash routes to and its texts. Not a test:
 * surefire runs it only when named (-Dtest=AppLauncher).
 */
public class AppLauncher extends AppTestBase {
    @Test
    public void launch() throws Exception {
        Splash splash = start(Splash.class);
        Intent next = waitForNext(splash);
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        idle(1000);
        System.out.println("=== Splash routed to: " + screen.getClass().getSimpleName());
        System.out.println(screenText(screen.getWindow().getDecorView()));
    }
}
