/*
 * Builds the third pager page from panel_three, with one card that recommends another app. A tap
 * logs an app_recommend analytics event, then opens that app's store listing. If no store app is
 * installed, it opens the listing as a web page instead.
 */
package com.pelvero.saravade.relax;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Panel3Fragment extends Fragment implements View.OnClickListener {

    private CardView deepmedi;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.panel_three, container, false);

        deepmedi = (CardView) view.findViewById(R.id.app1);
        deepmedi.setOnClickListener(this);
        // getActivity is non-null during onCreateView, and the application context is used to get
        // the analytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());

        return view;

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.app1){
            Bundle bundle = new Bundle();
            bundle.putString("deep_meditate", "clicked");
            mFirebaseAnalytics.logEvent("app_recommend", bundle);
            try {
                // The market scheme needs an installed store app to handle it. With none,
                // startActivity throws ActivityNotFoundException and the catch opens the same
                // listing over https.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.deeprelax.deepmeditation")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.deeprelax.deepmeditation")));
                   // bring up play store and take to deep meditation app
            }
        }
    }
}
