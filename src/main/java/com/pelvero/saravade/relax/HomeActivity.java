package com.pelvero.saravade.relax;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

/**
 * Hosts the three swipeable panels and keeps the header text and the single visible toolbar button
 * in step with the selected page.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView header;
    private ImageView back;           //back button
    private ImageView share;          //share button
    private ImageView icon;           //icon, clicking takes you to home screen ( panel 1 )
    private ImageView extras;         //extras button, clicking takes you to Panel 3
    private ViewPager viewPager;      //viewpager for horziontal swiping between panels
    private PanelPagerAdapter mAdapter;    //adapter for Viewpager (above)
    private FirebaseAnalytics mFirebaseAnalytics;  //for logging user events

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        header   = (TextView) findViewById(R.id.header);    //instantiate views
        icon     = (ImageView) findViewById(R.id.icon);
        share    = (ImageView) findViewById(R.id.share);
        extras   = (ImageView) findViewById(R.id.extras);
        back     = (ImageView) findViewById(R.id.back);

        viewPager   = (ViewPager) findViewById(R.id.viewpager);  // initiate viewpager
        mAdapter    = new PanelPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);   // set adapter

        // Each page shows exactly one of share, extras and back. Positions other than 0, 1 and 2
        // leave the header and buttons as they were.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override                       //when user swipes to new page
            public void onPageSelected(int position) {
                if (position == 0) {        // panel 0 is selected ( leftmost )
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                                                // set title of layout (header) depending on time
                    share.setVisibility(View.VISIBLE); //set share button to visible ( for panel 1 )
                    extras.setVisibility(View.GONE);   // remove unneeded icons for corresponding panel
                    back.setVisibility(View.GONE);
                    // Hours 0–11 give morning, 12–16 afternoon and 17–23 evening. For example, 16
                    // gives "Good Afternoon" and 17 gives "Good Evening".
                    if(hour >= 12){
                        if (hour >= 17) {
                            header.setText("Good Evening");
                        } else {
                            header.setText("Good Afternoon");
                        }
                    }else {
                        header.setText("Good Morning!");
                    }

                } else if (position == 1) {    // panel 1 is selected
                    header.setText("Selections");
                    extras.setVisibility(View.VISIBLE);  //set corresponding icons for this panel
                    share.setVisibility(View.GONE);
                    back.setVisibility(View.GONE);

                } else if (position == 2) {    // panel 2 is selected
                    header.setText("Extras");
                    back.setVisibility(View.VISIBLE);
                    share.setVisibility(View.GONE);
                    extras.setVisibility(View.GONE);

                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override   //do nothing if state changed
            public void onPageScrollStateChanged(int state) {

            }
        });

        icon.setOnClickListener(this);
        share.setOnClickListener(this);
        extras.setOnClickListener(this);
        back.setOnClickListener(this);

        // ViewPager does not call onPageSelected for the page shown at start, so the header for
        // page 0 is set here as well.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // set title of layout (header) depending on time of day
        if(hour >= 12){
            if (hour >= 17) {
                header.setText("Good Evening");
            } else {
                header.setText("Good Afternoon");
            }
        }else {
            header.setText("Good Morning!");
        }

        // Must be assigned before any click can arrive, since the share case logs through it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        RateMeMaybe rateMeMaybe = new RateMeMaybe(HomeActivity.this);
        // for sending reminder to rate app

        rateMeMaybe.setPromptMinimums(3, 0, 2, 0); //set minimums for reminder trigger
        rateMeMaybe.setDialogMessage("Hello. My name is Sam and I am the developer who developed Deep Relax after weeks of research on ways to help you relax free of cost." +
                " If it isn't too much trouble, I would really appreciate it if you could leave a review on the Google Play Store. \n\n" +
                "It will only take a minute.");
        rateMeMaybe.setDialogTitle("Rate Deep Relax");
        rateMeMaybe.setPositiveBtn("Sure");
        rateMeMaybe.run();
    }

    /**
     * From panel 1 or 2 the back key returns to panel 0; only on panel 0 does it leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
    // override to add functionality to back button on nav bar

        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.share:  // prompt user to share app
                Bundle bundle = new Bundle();
                bundle.putString("share", "clicked");
                // The event is logged before the sending app opens, so it counts taps, not
                // completed shares.
                mFirebaseAnalytics.logEvent("share_button", bundle);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareapp));
                startActivity(intent);
                break;

            case R.id.icon:   // move to panel 0
                viewPager.setCurrentItem(0);
                break;

            case R.id.extras:  // move to panel 2
                viewPager.setCurrentItem(2);
                break;

            // Returns to panel 1, the page from which extras opened panel 2.
            case R.id.back:   //move to panel 1
                viewPager.setCurrentItem(1);
                break;
        }

    }
}
