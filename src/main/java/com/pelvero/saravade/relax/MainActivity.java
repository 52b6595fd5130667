/*
 * Shows a splash screen: the title gets a font loaded from assets and an animation, and this
 * activity, registered as the animation's listener, waits for it to finish. When the animation
 * ends, onAnimationEnd starts HomeActivity and finishes this activity.
 */
package com.pelvero.saravade.relax;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity implements Animation.AnimationListener {

    private RelativeLayout mainlayout;
    private TextView appTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);
        appTitle   = (TextView) findViewById(R.id.appTitle);

        // The font file must exist in the assets folder under exactly this name.
        Typeface face = Typeface.createFromAsset(getAssets(), "harabara.ttf"); //import font

        appTitle.setTypeface(face);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.splash_anim); //import anim
        // Registering this activity as the listener is what makes onAnimationEnd run, which is the
        // way out of the splash screen.
        animation.setAnimationListener(this);
        appTitle.setAnimation(animation);
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        //do nothing

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        //take to HomeActivity whether or not user is opening app for the first time

        SharedPreferences first_time_user = getSharedPreferences("first_time_user", Context.MODE_PRIVATE);
        // getBoolean returns the default true when the key was never stored, so a fresh install
        // reads as a first-time user.
        boolean ftime_stat = first_time_user.getBoolean("ftime_stat", true);

        if (ftime_stat){
            // Each branch starts HomeActivity by explicit package and class name, then calls
            // finish so that pressing back from home does not reopen the splash.
            Intent intent = new Intent();
            intent.setClassName("com.pelvero.saravade.relax", "com.pelvero.saravade.relax.HomeActivity");
            startActivity(intent);
            finish();
        }else {
            Intent intent = new Intent();
            intent.setClassName("com.pelvero.saravade.relax", "com.pelvero.saravade.relax.HomeActivity");
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        //do nothing
    }
}
