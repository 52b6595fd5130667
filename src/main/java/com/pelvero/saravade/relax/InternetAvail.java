package com.pelvero.saravade.relax;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class InternetAvail {

    private final Context context;

    private InternetAvail(Context context) {
        this.context = context;
    }

    // A fresh instance each call, so no stale Context is kept between activities.
    public static InternetAvail getInstance(Context context) {
        return new InternetAvail(context);
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
