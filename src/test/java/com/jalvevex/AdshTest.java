/*
 * Checks the ad screen against the stub interstitial, which posts its loaded and closed callbacks
 * to the main looper. Left alone, the screen ends canceled once the queue drains. Pressed, its
 * button ends it canceled at once, while the button counts down to Exit.
 */
package com.jalvevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdshTest {

    @Test
    public void showsInterstitialAndClosesCanceledWhenDismissed() {
        adsh screen = Robolectric.buildActivity(adsh.class).create().get();
        // Posted callbacks wait in the paused main looper, so the screen stays open until idling
        // runs them.
        assertFalse(screen.isFinishing());
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void buttonCountsDownToExitAndClosesCanceledAtAnyTime() {
        // A second instance that is never destroyed, kept only to watch its button's countdown
        // reach Exit after ten seconds. The destroyed screen's button must keep the text it had.
        Button counting = Robolectric.buildActivity(adsh.class).create().get().findViewById(R.id.button);
        ActivityController<adsh> controller = Robolectric.buildActivity(adsh.class).setup();
        adsh screen = controller.get();
        Button button = screen.findViewById(R.id.button);
        button.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        controller.pause().stop().destroy();
        String shown = button.getText().toString();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("Exit", counting.getText().toString());
        assertEquals(shown, button.getText().toString());
    }
}
