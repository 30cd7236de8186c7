/*
 * Android broadcast receiver whose onReceive runs for each delivered broadcast, gets the system
 * ConnectivityManager from the supplied context and asks it for the active network.
 */
package com.alrevik.kitapyurdulibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class InternetStateReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.getActiveNetworkInfo();
    }
}
