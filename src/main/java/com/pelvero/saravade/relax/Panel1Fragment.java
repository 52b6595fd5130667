/*
 * Builds the first page of the home pager from panel_one and handles three taps. The begin card
 * moves the host activity's pager one page to the right, while the about and reminder rows start
 * InfoActivity and ReminderActivity by explicit class name. This fragment is the single click
 * listener for all three views and tells them apart by id.
 */
package com.pelvero.saravade.relax;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class Panel1Fragment extends Fragment implements View.OnClickListener {

    private RelativeLayout aboutUs;
    private RelativeLayout reminder;
    private CardView beginSesh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view                 = inflater.inflate(R.layout.panel_one, container, false);

        reminder     = (RelativeLayout) view.findViewById(R.id.reminder);
        aboutUs      = (RelativeLayout) view.findViewById(R.id.about);
        beginSesh    = (CardView) view.findViewById(R.id.beginmedi);

        reminder.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        beginSesh.setOnClickListener(this);


        return view;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case  R.id.beginmedi:
                // Finds the pager through the host activity's views, so this works only while the
                // fragment is attached to an activity whose layout has R.id.viewpager. From page 0
                // it lands on page 1, which HomeActivity titles Selections.
                ViewPager pager = (ViewPager) getActivity().findViewById(R.id.viewpager);
                int current = pager.getCurrentItem();
                pager.setCurrentItem(current + 1);
                break;

            case R.id.about:
                //intent to the InfoActivity
                Intent intent1 = new Intent();
                // An explicit package and class name targets the activity directly, with no intent
                // filter involved.
                intent1.setClassName("com.pelvero.saravade.relax", "com.pelvero.saravade.relax.InfoActivity");
                startActivity(intent1);
                break;

            case R.id.reminder:
                //Intent for ReminderActivity
                Intent intent = new Intent();
                intent.setClassName("com.pelvero.saravade.relax", "com.pelvero.saravade.relax.ReminderActivity");
                startActivity(intent);
                break;
        }

    }
}
