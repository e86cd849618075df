/*
 * Maps the active network to one of three phrases. The offline phrase covers both having no
 * network and having one that is neither connected nor connecting.
 */
package com.quamezo.noqueue.Model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Describes the active connection in words. NetworkChangeReceiver compares the offline text.
 */
public class NetworkUtil {

    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
            return "Not connected to Internet";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as mobile data.
        return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? "Wifi enabled" : "Mobile data enabled";
    }
}
