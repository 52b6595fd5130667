package com.pelvero.saravade.relax;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Opens PlayerActivity with a value extra from 1 to 3. It checks what each session shows, when a
 * stored file counts as downloaded, playback timing and statistics, a file that fails to load, and
 * the confirmation before leaving during playback. Files are written to the app's internal files
 * directory, and ShadowMediaPlayer is given each file's duration or error, so no real audio is
 * decoded. Time passes only through the main looper's idleFor, which drives the position updates
 * and the completion callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private PlayerActivity player;

    /**
     * Keeps the built activity in the field that the other helpers read.
     */
    private PlayerActivity open(int value) {
        Intent intent = new Intent().putExtra("value", value);
        player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        return player;
    }

    private int visibility(int id) {
        return player.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id that the view's drawable was created from.
     */
    private int image(int id) {
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The content is zero-filled; only the size matters to the checks.
     */
    private static void store(String filename, int bytes) throws Exception {
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), filename).toPath(), new byte[bytes]);
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void screenShowsTheSessionAndWhetherItIsStored() throws Exception {
        String[] titles = {"Original", "For Relaxation", "For Sleep"};
        int[] backgrounds = {R.drawable.relax1, R.drawable.relax2, R.drawable.relax3};
        for (int value = 1; value <= 3; value++) {
            open(value);
            assertEquals(titles[value - 1], text(R.id.medinameTV));
            ImageView background = (ImageView) player.findViewById(R.id.background);
            BitmapDrawable drawable = (BitmapDrawable) background.getDrawable();
            // Background bitmaps are matched by the resource they were decoded from.
            assertEquals(backgrounds[value - 1], shadowOf(drawable.getBitmap()).getCreatedFromResId());
        }
        assertEquals(VISIBLE, visibility(R.id.downloadbutton));
        assertEquals(GONE, visibility(R.id.controlpanel));

        // A 100-byte file still shows the download button and 101 bytes counts as stored, so the
        // file must be larger than 100 bytes.
        store("medi_2_english.mp3", 100);
        open(2);
        assertEquals(VISIBLE, visibility(R.id.downloadbutton));
        store("medi_2_english.mp3", 101);
        open(2);
        assertEquals(GONE, visibility(R.id.downloadbutton));
        assertEquals(VISIBLE, visibility(R.id.controlpanel));
        assertEquals(VISIBLE, visibility(R.id.downagainbut));
    }

    private void startPlaying(int durationMillis) throws Exception {
        // Value 3 plays bodyscanforsleep.mp3; registering media info under its path gives the
        // shadow player that duration.
        store("bodyscanforsleep.mp3", 1000);
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/bodyscanforsleep.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        open(3);
        click(R.id.playpause);
    }

    @Test
    public void playFollowsPauseResumeSeekAndCountsTheSession() throws Exception {
        startPlaying(600500);
        assertEquals(R.drawable.pause, image(R.id.playpause));
        assertEquals(VISIBLE, visibility(R.id.darker));

        // At 125400 ms the elapsed label shows 125 s as 2:05, and the remaining 600500 - 125400 =
        // 475100 ms shows as 7:55, both truncated to whole seconds.
        advance(125400);
        assertEquals("2:05", text(R.id.currentPos));
        assertEquals("7:55", text(R.id.invertPos));
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        assertEquals(600500, seekBar.getMax());
        // The seek bar may trail the position slightly, so a 400 ms range is accepted.
        assertTrue(seekBar.getProgress() >= 125000 && seekBar.getProgress() <= 125400);

        click(R.id.playpause);
        assertEquals(R.drawable.play, image(R.id.playpause));
        assertEquals(GONE, visibility(R.id.darker));
        // While paused, the position stays at 2:05 even after a minute passes.
        advance(60000);
        assertEquals("2:05", text(R.id.currentPos));
        click(R.id.playpause);
        assertEquals(R.drawable.pause, image(R.id.playpause));
        assertEquals(VISIBLE, visibility(R.id.darker));

        // A user seek to 540000 ms shows 9:00 after the next update.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 540000, true);
        advance(1000);
        assertEquals("9:00", text(R.id.currentPos));

        // 540000 + 70000 passes the 600500 ms end, so playback completes: totalTime grows by 600,
        // the duration in whole seconds, totalSessions grows by one, and the button returns to
        // play.
        advance(70000);
        SharedPreferences stats = player.getSharedPreferences("stats", 0);
        assertEquals(600, stats.getInt("totalTime", 0));
        assertEquals(1, stats.getInt("totalSessions", 0));
        assertEquals(R.drawable.play, image(R.id.playpause));
    }

    @Test
    public void unreadableFileIsNotPlayed() throws Exception {
        store("bodyscanforsleep.mp3", 1000);
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/bodyscanforsleep.mp3";
        // setDataSource on this path throws. ASSERT makes any player call made in a wrong state
        // fail the test, so the activity must stop using the player after the error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("corrupt"));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
        open(3);
        click(R.id.playpause);

        assertEquals(R.drawable.play, image(R.id.playpause));
        assertEquals("This meditation could not be played. Please download it again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhilePlayingAsksFirst() throws Exception {
        startPlaying(600000);
        // Leaving while playing asks for confirmation, and the negative button keeps the activity
        // open.
        click(R.id.backbut);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(player.isFinishing());

        // The back key shows the same dialog, and its positive button finishes the activity.
        player.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());

        // When nothing is playing, the back button finishes at once.
        open(3);
        click(R.id.backbut);
        assertTrue(player.isFinishing());
    }
}
