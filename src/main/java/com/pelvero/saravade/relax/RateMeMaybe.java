/*
 * Keeps a launch count, the start of the current waiting period and two flags in a private
 * preferences file, so the decision survives restarts. Callers set the minimums and the dialog
 * texts first, then call run once per launch. Each run reads and rewrites the counters, and the
 * positive button's listener sets the flag that turns all later runs into no-ops.
 */
package com.pelvero.saravade.relax;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

/**
 * Counts launches and days in preferences and asks for a store rating once the minimums are met.
 * Accepting opens the app's store listing and ends the prompts; declining waits for the next
 * minimums, counted from the last prompt.
 */
public class RateMeMaybe {

    private final Activity activity;
    private final SharedPreferences prefs;
    /**
     * Thresholds used before any prompt has been shown; both fields start at 0 until
     * setPromptMinimums is called, and 0 in either means that condition is already met.
     */
    private int minLaunchesUntilInitialPrompt, minDaysUntilInitialPrompt;
    /**
     * Thresholds used once the prompted flag is set, counted from the last prompt.
     */
    private int minLaunchesUntilNextPrompt, minDaysUntilNextPrompt;
    /**
     * Read only when run builds the dialog, so they must be set before that call.
     */
    private String dialogTitle, dialogMessage, positiveBtn;

    public RateMeMaybe(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("rate_me_maybe", Context.MODE_PRIVATE);
    }

    public void setPromptMinimums(int minLaunchesUntilInitialPrompt, int minDaysUntilInitialPrompt,
                                  int minLaunchesUntilNextPrompt, int minDaysUntilNextPrompt) {
        this.minLaunchesUntilInitialPrompt = minLaunchesUntilInitialPrompt;
        this.minDaysUntilInitialPrompt = minDaysUntilInitialPrompt;
        this.minLaunchesUntilNextPrompt = minLaunchesUntilNextPrompt;
        this.minDaysUntilNextPrompt = minDaysUntilNextPrompt;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public void setPositiveBtn(String positiveBtn) {
        this.positiveBtn = positiveBtn;
    }

    /**
     * Counts this launch and shows the prompt when the launches and days since the first launch
     * (or since the last prompt) reach the minimums.
     */
    public void run() {
        // Once the user has accepted, this flag stays set and no launch is counted any more.
        if (prefs.getBoolean("done", false)) {
            return;
        }
        long now = System.currentTimeMillis();
        // Includes this launch; a missing count reads as 0, so the first launch counts as 1.
        int launches = prefs.getInt("launches", 0) + 1;
        // With no stored start the default is now, so the elapsed time is 0 on the first launch;
        // the else branch saves that value, anchoring later day checks to the first launch.
        long since = prefs.getLong("since", now);
        boolean prompted = prefs.getBoolean("prompted", false);
        int minLaunches = prompted ? minLaunchesUntilNextPrompt : minLaunchesUntilInitialPrompt;
        int minDays = prompted ? minDaysUntilNextPrompt : minDaysUntilInitialPrompt;

        // Example with 3 launches and 0 days: stored counts 0 and 1 give launches 1 and 2 and no
        // prompt, and the third run sees 3 >= 3 and prompts. The multiplication widens the int day
        // count to long.
        if (launches >= minLaunches && now - since >= minDays * DateUtils.DAY_IN_MILLIS) {
            // Saved before the dialog shows, so declining or dismissing needs no listener:
            // counting restarts from this launch against the next-prompt minimums.
            prefs.edit().putBoolean("prompted", true).putInt("launches", 0).putLong("since", now).commit();
            new AlertDialog.Builder(activity)
                    .setTitle(dialogTitle)
                    .setMessage(dialogMessage)
                    .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button ends prompting; commit writes synchronously
                            // before the store is opened.
                            prefs.edit().putBoolean("done", true).commit();
                            openStoreListing();
                        }
                    })
                    .setNegativeButton("Not now", null)
                    .show();
        } else {
            prefs.edit().putInt("launches", launches).putLong("since", since).commit();
        }
    }

    private void openStoreListing() {
        String id = activity.getPackageName();
        try {
            // Tries the store app's scheme first; if no activity handles it, startActivity throws
            // and the web listing opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
