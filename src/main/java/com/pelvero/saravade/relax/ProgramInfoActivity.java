/*
 * Shows a static program information screen by inflating its layout and does nothing else.
 */
package com.pelvero.saravade.relax;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ProgramInfoActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_info);
    }
}
