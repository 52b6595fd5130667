package com.pelvero.saravade.relax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Builds HomeActivity before each test, clicks controls on its three panels and reads back the
 * intent each click started. Panel one opens the info and reminder screens and pages forward, the
 * session cards open the player with their number, and the recommendation opens a store listing.
 * Text views are checked for fonts taken from assets. The click helper idles the main looper
 * before reading the next started intent, which is null when a click only moves the pager.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    private HomeActivity home;
    private ViewPager pager;

    @Before
    public void launchHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        pager = (ViewPager) home.findViewById(R.id.viewpager);
    }

    private Intent click(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void panelOneBeginsAndOpensInfoAndReminder() {
        assertEquals(InfoActivity.class.getName(), click(R.id.about).getComponent().getClassName());
        assertEquals(ReminderActivity.class.getName(), click(R.id.reminder).getComponent().getClassName());
        // Begin starts no activity and moves the pager to page 1.
        click(R.id.beginmedi);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void sessionCardsOpenThePlayerWithTheirNumber() {
        // Card i opens PlayerActivity with value i + 1, so relax1 maps to 1 and relax3 to 3.
        int[] cards = {R.id.relax1, R.id.relax2, R.id.relax3};
        for (int i = 0; i < cards.length; i++) {
            Intent player = click(cards[i]);
            assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
            assertEquals(i + 1, player.getIntExtra("value", 0));
        }
    }

    @Test
    public void recommendationLogsAndOpensTheStoreOrTheWebListing() {
        // Page 2 must be current and laid out before app1 can be found and clicked.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // By default the market intent is recorded as started even though nothing handles it.
        assertEquals("market://details?id=org.deeprelax.deepmeditation", click(R.id.app1).getDataString());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("app_recommend"));

        String web = "https://play.google.com/store/apps/details?id=org.deeprelax.deepmeditation";
        // A fake browser resolves only the web listing URL.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checking on, starting the market intent finds no handler and throws, so
        // the code falls back to the web URL.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(web, click(R.id.app1).getDataString());
    }

    @Test
    public void textViewsTakeTheirFontsFromAssets() {
        // Each view is checked for its asset font: bold for the header, light for the about label
        // and regular for the begin label.
        assertEquals("san_francisco_display_bold.otf", TestFonts.assetOf((TextView) home.findViewById(R.id.header)));
        ViewGroup about = (ViewGroup) home.findViewById(R.id.about);
        assertEquals("san_francisco_text_light.otf", TestFonts.assetOf((TextView) about.getChildAt(0)));
        ViewGroup begin = (ViewGroup) home.findViewById(R.id.beginmedi);
        assertEquals("san_francisco_text_regular.otf", TestFonts.assetOf((TextView) begin.getChildAt(0)));
    }
}
