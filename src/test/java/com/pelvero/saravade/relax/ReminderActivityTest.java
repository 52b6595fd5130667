package com.pelvero.saravade.relax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Drives ReminderActivity's switch and time picker and inspects the shadow AlarmManager and
 * NotificationManager. The switch must be on before the time row opens a picker. Picking a time
 * stores a single daily RTC_WAKEUP alarm and updates the label, and switching off clears both.
 * Reopening the activity shows that the switch state and label are read back from the reminder
 * preferences, and the second test fires the alarm's pending intent and follows the posted
 * notification back into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    private ReminderActivity reminder;
    /**
     * Application-wide alarm service, so alarms set by any activity instance are visible here.
     */
    private final AlarmManager alarms = (AlarmManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);

    private ReminderActivity open() {
        reminder = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        return reminder;
    }

    private void click(int id) {
        reminder.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String label() {
        return ((TextView) reminder.findViewById(R.id.remindertime)).getText().toString();
    }

    /** Picks the time {@code hoursFromNow} away in the picker; returns the alarm's lead in ms. */
    private long pick(int hoursFromNow) {
        Calendar at = Calendar.getInstance();
        // A negative offset picks a time earlier today, which must then be scheduled for the next
        // day.
        at.add(Calendar.HOUR_OF_DAY, hoursFromNow);
        int hour = at.get(Calendar.HOUR_OF_DAY), minute = at.get(Calendar.MINUTE);
        click(R.id.stat2bigholder);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The label writes hour and minute as plain ints, so 9:05 appears as 9:5.
        assertEquals("You will be reminded at " + hour + ":" + minute + " everyday.", label());
        // Picking again replaces the alarm rather than adding a second one.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, trigger.get(Calendar.MINUTE));
        // Lead time from now to the trigger, used to tell today from tomorrow.
        return alarm.getTriggerAtMs() - System.currentTimeMillis();
    }

    @Test
    public void switchAndTimeArmAndCancelTheDailyAlarm() {
        open();
        // With the switch off, the time row opens no picker.
        click(R.id.stat2bigholder);
        assertNull(ShadowDialog.getLatestDialog());

        click(R.id.stat1bigholder);
        assertTrue(((Switch) reminder.findViewById(R.id.switch1)).isChecked());
        assertTrue(reminder.getSharedPreferences("reminder", 0).getBoolean("toRemind", false));
        long ahead = pick(1);
        assertTrue(ahead > 0 && ahead < 2 * 3600000);
        long behind = pick(-1);
        // One hour ago lands about 23 hours ahead, on the next day.
        assertTrue(behind > 22 * 3600000 && behind <= 24 * 3600000);

        String chosen = label();
        // A fresh activity restores the switch and the chosen label.
        open();
        assertTrue(((Switch) reminder.findViewById(R.id.switch1)).isChecked());
        assertEquals(chosen, label());

        // Turning the switch off clears the stored flag, resets the label and cancels the alarm.
        click(R.id.stat1bigholder);
        assertFalse(reminder.getSharedPreferences("reminder", 0).getBoolean("toRemind", true));
        assertEquals("No reminder time set.", label());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        open();
        assertFalse(((Switch) reminder.findViewById(R.id.switch1)).isChecked());

        click(R.id.close);
        assertTrue(reminder.isFinishing());
    }

    @Test
    public void alarmPostsTheNotificationThatOpensTheApp() throws Exception {
        open();
        click(R.id.stat1bigholder);
        pick(1);
        // Firing the alarm's pending intent posts notification id 22.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager)
                reminder.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(22);
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).startsWith("It's time for your relaxation"));
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).startsWith("People who take time-out"));

        // Tapping the notification starts MainActivity.
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
