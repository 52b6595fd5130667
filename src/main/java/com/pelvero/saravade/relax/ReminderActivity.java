/*
 * Drives a settings screen for one daily reminder: a switch turns it on or off, and a tappable row
 * opens a 24-hour time picker. The on flag and the chosen hour and minute live in the private
 * "reminder" preferences, so the screen restores its state on every launch. Turning the switch on
 * with a saved time, or picking a time, arms a daily repeating alarm that broadcasts to
 * ReminderNotifReceiver. Turning the switch off cancels that alarm, and arming and cancelling both
 * use the single PendingIntent built in onCreate.
 */
package com.pelvero.saravade.relax;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class ReminderActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout remindMeLay;
    private Switch remindMeSwitch;
    private RelativeLayout remindMeTime;
    private TextView reminderTimeTV;
    SharedPreferences.Editor remindPrefEditor;
    SharedPreferences reminderPref;
    private ImageView close;
    AlarmManager alarmManager;
    PendingIntent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        remindMeLay = (RelativeLayout) findViewById(R.id.stat1bigholder);
        remindMeSwitch = (Switch) findViewById(R.id.switch1);
        remindMeTime = (RelativeLayout) findViewById(R.id.stat2bigholder);
        reminderTimeTV = (TextView) findViewById(R.id.remindertime);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        close = (ImageView) findViewById(R.id.close);

        remindMeLay.setOnClickListener(this);
        remindMeTime.setOnClickListener(this);
        close.setOnClickListener(this);

        Intent myIntent = new Intent(ReminderActivity.this, ReminderNotifReceiver.class);

        // Request code 22 plus this explicit intent identify the alarm, so a later setRepeating
        // with this PendingIntent replaces the earlier alarm instead of adding a second one.
        pendingIntent = PendingIntent.getBroadcast(ReminderActivity.this, 22, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        reminderPref = getSharedPreferences("reminder", Context.MODE_PRIVATE);
        remindPrefEditor = reminderPref.edit();

        boolean toRemind = reminderPref.getBoolean("toRemind", false);

        // -1 marks that no time has been picked yet, since valid hours and minutes are never
        // negative.
        int hour = reminderPref.getInt("remindTimeHour", -1);
        int minute = reminderPref.getInt("remindTimeMin", -1);


        if (toRemind) {
            remindMeTime.setAlpha(1.0f);
            remindMeSwitch.setChecked(true);
            // The time line is filled in only when both parts were saved; a reminder switched on
            // before any time was chosen leaves the text view unchanged.
            if (hour != -1 && minute != -1) {
                reminderTimeTV.setText("You will be reminded at " + hour + ":" + minute +" everyday.");
            }
        } else {
            remindMeTime.setAlpha(0.4f);
            remindMeSwitch.setChecked(false);
        }
        // The listener is attached after the initial setChecked calls, so restoring the saved
        // state does not re-arm or cancel the alarm.
        remindMeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    remindMeTime.setAlpha(1.0f);
                    remindPrefEditor.putBoolean("toRemind", true).commit();
                    // Switching on with no saved time only stores the flag, and no alarm exists
                    // until a time is picked in onClick.
                    if (reminderPref.getInt("remindTimeHour", -1) != -1 && reminderPref.getInt("remindTimeMin", -1) != -1) {
                        reminderTimeTV.setText("You will be reminded at " + reminderPref.getInt("remindTimeHour", -1) + ":" + reminderPref.getInt("remindTimeMin", -1) +" everyday.");
                        setAlarm(reminderPref.getInt("remindTimeHour", -1), reminderPref.getInt("remindTimeMin", -1));

                    }
                } else {
                    remindMeTime.setAlpha(0.4f);
                    remindPrefEditor.putBoolean("toRemind", false).commit();
                    reminderTimeTV.setText("No reminder time set.");
                    cancelAlarm();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close) {
            super.onBackPressed();
        } else if (id == R.id.stat1bigholder) {
            // Toggling the switch fires the checked-change listener, so tapping the row has the
            // same effect as tapping the switch.
            remindMeSwitch.toggle();
        } else if (id == R.id.stat2bigholder) {
            // The picker opens only while reminders are on, and it starts at the current time.
            if (reminderPref.getBoolean("toRemind", false)) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(ReminderActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        reminderTimeTV.setText("You will be reminded at " + selectedHour + ":" + selectedMinute +" everyday.");
                        remindPrefEditor.putInt("remindTimeHour", selectedHour).commit();
                        remindPrefEditor.putInt("remindTimeMin", selectedMinute).commit();
                        // The time is saved before the alarm is re-armed, so later switch toggles
                        // reuse it.
                        setAlarm(selectedHour, selectedMinute);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        }
    }

    private void setAlarm(int selectedHour, int selectedMinute) {

        // Builds today's date at the chosen time. For example, at 14:30 a pick of 9:00 is already
        // past, so one day is added and the first alarm fires at 9:00 tomorrow, then every 24
        // hours.
        Calendar calendar = Calendar.getInstance();
        Calendar currentDate = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
        calendar.set(Calendar.MINUTE, selectedMinute);
        calendar.set(Calendar.SECOND, 0);

        if (calendar.before(currentDate)) {
            calendar.add(Calendar.DATE, 1);
        }

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
    /**
     * Cancelling matches the PendingIntent built in onCreate, so it stops the alarm armed by
     * setAlarm.
     */
    private void cancelAlarm() {
        alarmManager.cancel(pendingIntent);

    }
}
