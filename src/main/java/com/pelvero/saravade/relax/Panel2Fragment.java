/*
 * Builds the second pager page from panel_two, with three cards that each open PlayerActivity.
 * This fragment is the click listener for all three and tells them apart by view id. The cases
 * differ only in the int extra passed to the player.
 */
package com.pelvero.saravade.relax;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Panel2Fragment extends Fragment implements View.OnClickListener {

    private CardView relax1, relax2, relax3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.panel_two, container, false);

        relax1 = (CardView) view.findViewById(R.id.relax1);
        relax2 = (CardView) view.findViewById(R.id.relax2);
        relax3 = (CardView) view.findViewById(R.id.relax3);

        relax1.setOnClickListener(this);
        relax2.setOnClickListener(this);
        relax3.setOnClickListener(this);

        return view;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.relax1:
                Intent intent = new Intent();
                intent.setClassName("com.pelvero.saravade.relax", "com.pelvero.saravade.relax.PlayerActivity");
                // The extra named value is 1, 2 or 3 to match relax1, relax2 or relax3, so
                // PlayerActivity can tell which card was tapped.
                intent.putExtra("value", 1);
                startActivity(intent);
                break;
            case R.id.relax2:
                Intent intent2 = new Intent();
                intent2.setClassName("com.pelvero.saravade.relax", "com.pelvero.saravade.relax.PlayerActivity");
                intent2.putExtra("value", 2);
                startActivity(intent2);
                break;
            case R.id.relax3:
                    Intent intent3 = new Intent();
                    intent3.setClassName("com.pelvero.saravade.relax", "com.pelvero.saravade.relax.PlayerActivity");
                    intent3.putExtra("value", 3);
                    startActivity(intent3);
                    break;
        }

    }
}
