/*
 * Checks, under Robolectric, that the support screen of MainActivity starts a phone call, an email
 * and a web page from its three click targets. It reads each started intent off the activity's
 * shadow in turn.
 */
package com.jalrolix.cleaner.ui.fragment;

import static com.jalrolix.cleaner.ui.fragment.MainActivityTest.frames;
import static com.jalrolix.cleaner.ui.fragment.MainActivityTest.pick;
import static com.jalrolix.cleaner.ui.fragment.MainActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bitel.escudo.cleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {

    @Test
    public void callEmailAndTermsEachStartTheirIntent() {
        // Frames are paused so that none run until the test advances them.
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        frames(0);
        // Index 3 is the entry that the next assertion expects to show SupportFragment.
        pick(activity, 3);
        assertTrue(shown(activity) instanceof SupportFragment);

        activity.findViewById(R.id.layout_call).performClick();
        // getNextStartedActivity takes the oldest intent off the shadow's queue. If the click
        // started nothing, it returns null and the next line throws, failing the test.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        // Without this pass, the email click would fall inside the debounce window of the call
        // click and start nothing.
        frames(0);

        activity.findViewById(R.id.layout_send).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("[Support Request]", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Butter Knife's click debouncing is re-enabled on the next main-loop pass.
        frames(0);

        activity.findViewById(R.id.tv_term_and_condition).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https", terms.getData().getScheme());
        // Destroying the controller takes the activity through the end of its lifecycle.
        controller.destroy();
    }
}
