package com.pelvero.saravade.relax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Finds the launcher activity through the manifest rather than by name, so the test follows
 * whichever activity is declared as the entry point. It checks that the splash sets its title
 * font, starts HomeActivity and finishes. It then builds HomeActivity from the very intent the
 * splash started and confirms that a greeting header appears.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the manifest's launcher activity and follows the splash to the home screen. */
    @Test
    public void splashShowsTitleFontThenOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolved by the package manager from the manifest's launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // TestFonts.assetOf reports which asset font file the title view uses.
        assertEquals("harabara.ttf", TestFonts.assetOf((TextView) splash.findViewById(R.id.appTitle)));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The splash must have finished after handing off to home.
        assertTrue(splash.isFinishing());

        // Building from the started intent keeps any extras the splash added.
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        TextView header = (TextView) homeActivity.findViewById(R.id.header);
        System.out.println("Home screen reached: " + header.getText());
        // Only the prefix is checked, because the rest depends on the hour.
        assertTrue(header.getText().toString().startsWith("Good "));
    }
}
