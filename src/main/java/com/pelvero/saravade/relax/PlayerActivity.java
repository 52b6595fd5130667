/*
 * Plays one of three guided audio sessions, chosen by the integer extra "value", from a copy that
 * must first be downloaded into the app's internal files directory. onCreate picks the file name,
 * download address, title and background for the key, and shows the player controls when a large
 * enough local copy already exists. Otherwise the download button runs DownloadFromURL behind a
 * progress dialog. The first play tap creates and prepares the MediaPlayer, and a self-reposting
 * runnable keeps the seek bar and time labels current. A finished session adds to the "stats"
 * preferences. Leaving while audio plays asks for confirmation and then releases the player.
 */
package com.pelvero.saravade.relax;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener{
    private MediaPlayer mediaPlayer;
    private Handler mHandler;
    private ImageView background;
    private ImageView darker;
    private ImageView playpauseBut;
    private TextView curPosiTV;
    private TextView invertCurPosTV;
    private SeekBar seekBar;
    /**
     * Selects the session in onCreate; a key other than 1, 2 or 3 keeps the initial file name and
     * address below and sets no title or background.
     */
    private int mediKey = 1;
    /**
     * Relative name inside the internal files directory; download, playback, completion statistics
     * and analytics events all use it.
     */
    private String filename = "day1.mp3";
    private String downloadURL = "https://downloads.example/breathe1.mp3";
    private FirebaseAnalytics mFirebaseAnalytics;
    ImageView backbut;
    ImageView downAgainbut;
    TextView title;
    RelativeLayout controlpanel;
    LinearLayout downloadbut;
    ImageView downloadimg;
    ProgressBar spinner;
    TextView downloadtxt;
    /**
     * Stays null until onCreateDialog first builds the download dialog, which is why the download
     * task checks it before updating or dismissing.
     */
    private ProgressDialog progressDialog;

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    public static final int progressType = 0;

    /**
     * Creating the handler here means it exists before the first playback refresh loop posts to
     * it; it binds to the looper of the thread that constructs the activity.
     */
    public PlayerActivity(){
        mHandler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Falls back to 1 when the launching intent carries no "value" extra.
        mediKey = getIntent().getIntExtra("value",1);

        setContentView(R.layout.activity_player);
        background = (ImageView)findViewById(R.id.background);
        darker = (ImageView)findViewById(R.id.darker);
        backbut = (ImageView)findViewById(R.id.backbut);
        downAgainbut = (ImageView)findViewById(R.id.downagainbut);
        title = (TextView)findViewById(R.id.medinameTV);
        downloadbut = (LinearLayout)findViewById(R.id.downloadbutton);
        downloadimg = (ImageView)findViewById(R.id.downloadimg);
        spinner = (ProgressBar)findViewById(R.id.spinner);
        downloadtxt = (TextView)findViewById(R.id.downloadtxt);
        controlpanel = (RelativeLayout)findViewById(R.id.controlpanel);
        playpauseBut = (ImageView)findViewById(R.id.playpause);
        curPosiTV = (TextView)findViewById(R.id.currentPos);
        invertCurPosTV = (TextView)findViewById(R.id.invertPos);
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if(mediKey == 1){
            filename = "deep_relax_english.mp3";
            downloadURL = "https://downloads.example/deep_relax_english.mp3";
            title.setText("Original");
            background.setImageBitmap(decodeResource(getResources(), R.drawable.relax1));
        }
        else if(mediKey == 2){
            filename = "medi_2_english.mp3";
            downloadURL = "https://downloads.example/medi_2_english.mp3";
            title.setText("For Relaxation");
            background.setImageBitmap(decodeResource(getResources(),R.drawable.relax2));
        }
        else if(mediKey == 3){
            filename = "bodyscanforsleep.mp3";
            downloadURL = "https://downloads.example/bodyscanforsleep.mp3";
            title.setText("For Sleep");
            background.setImageBitmap(decodeResource(getResources(),R.drawable.relax3));
        }

        File f = new File(getApplicationContext().getFilesDir() + "/" + filename);
        // A local copy counts as downloaded only if it is over 100 bytes, so an empty placeholder
        // does not reveal the controls; otherwise the views keep their layout state.
        if(f.exists() && f.length() > 100){
            downloadbut.setVisibility(View.GONE);
            controlpanel.setVisibility(View.VISIBLE);
            downAgainbut.setVisibility(View.VISIBLE);
        }

        backbut.setOnClickListener(this);
        downloadbut.setOnClickListener(this);
        downAgainbut.setOnClickListener(this);
        playpauseBut.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, so the refresh loop's own setProgress calls do not jump
                // playback; progress is in milliseconds because the bar's max is the track
                // duration.
                if(fromUser && seekBar != null && mediaPlayer != null){
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    // Retries decoding with a growing sample size when memory runs out
    private static Bitmap decodeResource(Resources resources, int resourceId) {
        int sampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = null;
        // Tries sample sizes 1 through 32 in turn, each decoding at roughly 1/n of the width and
        // height, and stops at the first success; if all 32 attempts run out of memory the result
        // is null.
        for (; sampleSize <= 32; sampleSize++) {
            try {
                options.inSampleSize = sampleSize;
                bitmap = BitmapFactory.decodeResource(resources, resourceId, options);
                Log.d("log", "Decoded successfully for sampleSize " + sampleSize);
                break;
            } catch (OutOfMemoryError outOfMemoryError) {
                Log.e("log", "outOfMemoryError while reading file for sampleSize "
                        + sampleSize + " retrying with higher value");
            }
        }
        return bitmap;
    }

    public void onBackPressed(){
        // Exits at once when nothing is playing, including while paused, in which case onDestroy
        // later releases the player; only active playback asks for confirmation.
        if(mediaPlayer == null || !mediaPlayer.isPlaying()){
            super.onBackPressed();
        }
        else {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which == DialogInterface.BUTTON_POSITIVE){
                        pressBack();
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you wish to end this session?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        }
    }

    /**
     * Stops only when playing, then resets and releases, and nulls the field so later checks see
     * no player; the super call skips the confirmation in onBackPressed.
     */
    private void pressBack(){
        if(mediaPlayer != null){
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onBackPressed();
    }

    public void onClick(View view){
        switch(view.getId()){
            case R.id.backbut:
                // Same rule as onBackPressed, but the super call exits directly without going
                // through that override.
                if(mediaPlayer == null || !mediaPlayer.isPlaying()){
                    super.onBackPressed();
                }
                else{
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE){
                                pressBack();
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Are you sure you wish to end this session?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
                break;

            case R.id.downagainbut:
                // Asks first because a new download writes over the existing local copy.
                DialogInterface.OnClickListener dialogClickListener1 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE){
                            beginDownloadProcedure();
                        }
                    }
                };

                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage("Are you sure you wish download this meditation again?").setPositiveButton("Yes", dialogClickListener1)
                        .setNegativeButton("No", dialogClickListener1).show();
                break;

            case R.id.downloadbutton:
                beginDownloadProcedure();
                break;

            case R.id.playpause:
                // The first tap builds and synchronously prepares a player from the internal copy;
                // on failure it is released and nulled, and break leaves the switch, so the next
                // tap tries again.
                if(mediaPlayer == null){
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(getApplicationContext().getFilesDir() + "/" + filename);
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        Toast.makeText(getApplicationContext(), "This meditation could not be played. " +
                                "Please download it again.", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // When a session ends, it adds the track length in whole seconds to
                    // "totalTime" (a 900000 ms track adds 900) and increments "totalSessions". It
                    // then releases and nulls the player, which also ends the refresh loop and
                    // makes the next tap start from the beginning.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                        public void onCompletion(MediaPlayer mp){
                            SharedPreferences sp = getSharedPreferences("stats", Context.MODE_PRIVATE);
                            int current = sp.getInt("totalTime", 0);
                            int numSessions = sp.getInt("totalSessions", 0);

                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("totalTime", current + mediaPlayer.getDuration() / 1000).commit();
                            editor.putInt("totalSessions", numSessions + 1).commit();

                            playpauseBut.setImageDrawable(getResources().getDrawable(R.drawable.play));
                            mediaPlayer.release();
                            mediaPlayer = null;

                            Bundle bundle = new Bundle();
                            bundle.putString("medi_name", filename);
                            mFirebaseAnalytics.logEvent("medi_ended", bundle);
                        }
                    });
                    playpauseBut.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                    mediaPlayer.start();

                    darker.setVisibility(View.VISIBLE);
                    // Setting max to the duration in milliseconds keeps seek bar progress and
                    // seekTo in the same unit.
                    seekBar.setMax(mediaPlayer.getDuration());

                    // Refreshes the seek bar and time labels every 500 ms while playing
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (mediaPlayer != null && seekBar != null) {
                                int mCurrentPosition = mediaPlayer.getCurrentPosition();
                                seekBar.setProgress(mCurrentPosition);

                                String curPos = millisecondsToTime(mCurrentPosition);
                                String backPos = millisecondsToTime(mediaPlayer.getDuration() - mCurrentPosition);

                                curPosiTV.setText(curPos);
                                invertCurPosTV.setText(backPos);
                                mHandler.postDelayed(this, 500);
                            } else {
                                mHandler = new Handler();
                            }
                        }
                    });

                    Bundle bundle = new Bundle();
                    bundle.putString("medi_name", filename);
                    mFirebaseAnalytics.logEvent("medi_played", bundle);

                } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    playpauseBut.setImageDrawable(getResources().getDrawable(R.drawable.play));
                    mediaPlayer.pause();
                    darker.setVisibility(View.GONE);
                } else if (mediaPlayer != null && !mediaPlayer.isPlaying()){
                    playpauseBut.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                    mediaPlayer.start();
                    darker.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void beginDownloadProcedure(){
        // The task starts only when InternetAvail reports being online; otherwise a toast explains
        // why nothing happens.
        boolean online = InternetAvail.getInstance(getApplicationContext()).isOnline();
        if(online){
            new DownloadFromURL().execute(downloadURL);
        }
        else{
            Toast.makeText(getApplicationContext(), "You need to be connected to the internet in order " +
                    "to download a meditation.", Toast.LENGTH_LONG).show();
        }
    }

    private String millisecondsToTime(long milliseconds) {
        // 65000 ms gives 65 seconds, so minute 1, remainder 5, padded to "05", giving "1:05". The
        // remainder is below 60 and so has at most two digits, and minutes are not wrapped into
        // hours: 3725000 ms gives "62:05".
        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        String s = Long.toString(seconds % 60);
        if (s.length() >= 2) {
            s = s.substring(0, 2);
        }
        else{
            s = "0" + s;
        }
        return minutes + ":" + s;
    }

    @Override
    protected void onDestroy() {
        // Same stop, reset and release sequence as pressBack, run when the activity is destroyed
        // by any route.
        if(mediaPlayer != null){
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            if(playpauseBut != null){
                playpauseBut.setImageDrawable(getResources().getDrawable(R.drawable.play));
            }
        }
        super.onDestroy();
    }

    /**
     * Streams the meditation into internal storage under the current filename and reports progress
     * as a percentage string; the result is null on success, else the error.
     */
    class DownloadFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Swaps the download icon for the spinner and opens the progress dialog; showDialog
            // builds it through onCreateDialog.
            downloadimg.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
            showDialog(progressType);

            Bundle bundle = new Bundle();
            bundle.putString("medi_name", filename);
            mFirebaseAnalytics.logEvent("medi_download", bundle);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                // This connection is used only to read the content length in bytes; the data is
                // read through a separate stream opened by url.openStream.
                URLConnection connection = url.openConnection();
                connection.connect();

                int lengthOfFile = connection.getContentLength();

                input = new BufferedInputStream(url.openStream(), 8192);
                // Opens the internal copy for writing, replacing any earlier file of the same
                // name.
                output = new FileOutputStream(getApplicationContext().getFilesDir() + "/" + filename);

                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent is total * 100 / length in long arithmetic, so the product does not
                    // overflow int for large files: 512000 of 1024000 bytes publishes "50".
                    publishProgress(""+(int)((total*100)/lengthOfFile));
                    output.write(data, 0, count);
                }
                // Explicit close on success; the finally block covers the exception path and
                // closes again harmlessly.
                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // Any exception becomes the returned text, which onPostExecute treats as failure.
                return e.toString();
            } finally {
                try {
                    if(output != null) output.close();
                    if(input != null) input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            if(progressDialog != null){
                // Turns the published percentage text back into the dialog's 0 to 100 progress.
                progressDialog.setProgress(Integer.parseInt(progress[0]));
            }
        }

        @Override
        protected void onPostExecute(String error) {
            if(progressDialog != null){
                // The dialog is dismissed on both success and failure.
                progressDialog.dismiss();
            }

            // A failed download leaves no partial file behind and offers the download button again.
            if(error != null){
                new File(getApplicationContext().getFilesDir() + "/" + filename).delete();
                downloadimg.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
                downloadbut.setVisibility(View.VISIBLE);
                controlpanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "The meditation could not be downloaded. " +
                        "Please try again.", Toast.LENGTH_LONG).show();
                return;
            }

            // On success the download button gives way to the player controls.
            if(downloadbut != null)
                downloadbut.setVisibility(View.GONE);

            if(controlpanel != null)
                controlpanel.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only request code 1 is handled. Denial or an empty result shows a toast; a grant builds
        // the "Deep Relax/Deep Relax" folder under the app's external files directory.
        switch (requestCode) {
            case 1: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),
                            "Permission to store meditation file on device is needed before this meditation can begin.",
                            Toast.LENGTH_LONG).show();
                }
                else{
                    String externalFolderPath = getExternalFilesDir(null).toString();

                    File folder = new File(getExternalFilesDir(null) + "/Deep Relax/Deep Relax");

                    setupFolders(folder, externalFolderPath);
                }
                return;
            }
        }
    }

    /**
     * Creates the folder chain, an empty ".nomedia" file and an empty file named after the session
     * in the external folder, then starts the same download into internal storage. createNewFile
     * leaves existing files alone, and an IOException is only printed, so the download still
     * starts.
     */
    public void setupFolders(File folder, String path){
        folder.mkdirs();

        File nomedia = new File(path + "/Deep Relax/Deep Relax/" + ".nomedia");
        File targetMedi = new File(path + "/Deep Relax/Deep Relax/" + filename);

        try {
            nomedia.createNewFile();
            targetMedi.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        new DownloadFromURL().execute(downloadURL);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds a determinate, non-cancelable horizontal dialog running from 0 to 100 and stores
        // it in the field the download task updates; other ids produce no dialog.
        switch (id) {
            case progressType:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Meditation is downloading. Please wait...");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }
}
