/*
 * Shows the info screen from activity_info and makes links inside its text view respond to taps.
 */
package com.pelvero.saravade.relax;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class InfoActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        TextView textView = (TextView) findViewById(R.id.info);
        // Without LinkMovementMethod, links in this text would display but ignore taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

}
