package com.pelvero.saravade.relax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Exercises HomeActivity under Robolectric: the time-of-day greeting, paging between the three
 * panels with the header buttons and the back key, the share intent, and the rating prompt.
 * Helpers launch or click and then idle the main looper, so posted work has run before any
 * assertion. The greeting test changes the default time zone, which restoreZone resets after each
 * test. The rating tests rely on preferences persisting across launches within one test.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Default zone captured at construction so restoreZone can undo setHour.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static HomeActivity launch() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static void click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the local hour {@code hour} by choosing the default time zone's offset. */
    private static void setHour(int hour) {
        // Example: at 20:00 UTC with hour 11, the offset is (11 - 20 + 24) % 24 = 15 hours, so
        // local time reads 11:xx; adding 24 keeps the result non-negative.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone(((hour - utcHour + 24) % 24) * 3600000, "test"));
    }

    private static String header(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.header)).getText().toString();
    }

    /**
     * Exactly one of share, extras and back must be visible, and the other two must be GONE.
     */
    private static void assertButtons(HomeActivity home, int visible) {
        for (int id : new int[]{R.id.share, R.id.extras, R.id.back}) {
            assertEquals(id == visible ? View.VISIBLE : View.GONE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void greetingFollowsTheHour() {
        // Hours 11 and 12 sit on either side of the morning/afternoon switch; 17 is checked as
        // evening.
        setHour(11);
        assertEquals("Good Morning!", header(launch()));
        setHour(12);
        assertEquals("Good Afternoon", header(launch()));
        setHour(17);
        HomeActivity home = launch();
        assertEquals("Good Evening", header(home));

        // Leaving page 0 and returning through the icon recomputes the greeting, so the header
        // follows the new hour 9.
        click(home, R.id.extras);
        setHour(9);
        click(home, R.id.icon);
        assertEquals("Good Morning!", header(home));
    }

    @Test
    public void buttonsAndBackKeyMoveBetweenPages() {
        HomeActivity home = launch();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertButtons(home, R.id.share);
        String greeting = header(home);

        // performClick fires the listener even on a GONE view, so extras can be clicked from page
        // 0 and still moves the pager to page 2.
        click(home, R.id.share);
        click(home, R.id.extras);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Extras", header(home));
        assertButtons(home, R.id.back);

        click(home, R.id.back);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Selections", header(home));
        assertButtons(home, R.id.extras);

        click(home, R.id.icon);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(greeting, header(home));
        assertButtons(home, R.id.share);

        // Back on page 2 returns to page 0 without finishing; a second back on page 0 finishes the
        // activity.
        pager.setCurrentItem(2);
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void shareLogsAndSendsTheShareText() {
        HomeActivity home = launch();
        click(home, R.id.share);

        // The first FirebaseAnalytics log entry is the share event.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("share_button"));
        Intent send = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(home.getString(R.string.shareapp), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Set by each ratePromptAfterLaunch call so a test can inspect the intents the latest launch
     * started.
     */
    private HomeActivity home;

    /**
     * Launches a new HomeActivity and returns its rating dialog, or null when none is showing;
     * resetting the shadow stops an earlier launch's dialog from being reported for the next
     * launch.
     */
    private AlertDialog ratePromptAfterLaunch() {
        home = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void ratePromptOnThirdLaunchAndSureEndsIt() {
        // Launches one and two show nothing; the third reaches the minimum.
        assertNull(ratePromptAfterLaunch());
        assertNull(ratePromptAfterLaunch());
        AlertDialog dialog = ratePromptAfterLaunch();
        assertEquals("Rate Deep Relax", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Hello."));
        assertEquals("Sure", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.pelvero.saravade.relax", store.getDataString());
        // After Sure, the done flag stops every later launch from prompting.
        for (int i = 0; i < 4; i++) {
            assertNull(ratePromptAfterLaunch());
        }
    }

    @Test
    public void declinedRatePromptReturnsAfterTwoLaunches() {
        ratePromptAfterLaunch();
        ratePromptAfterLaunch();
        // Declining restarts the count, so the fourth launch shows nothing and the fifth prompts
        // again.
        ratePromptAfterLaunch().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ratePromptAfterLaunch());
        assertTrue(ratePromptAfterLaunch() != null);
    }
}
