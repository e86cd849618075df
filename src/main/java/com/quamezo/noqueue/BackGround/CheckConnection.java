/*
 * Reports whether the mobile or Wi-Fi network is connected or connecting, and shows a long toast
 * with the result.
 */
package com.quamezo.noqueue.BackGround;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class CheckConnection {

    /**
     * Mobile is tested first, then Wi-Fi, each for CONNECTED or CONNECTING, and any match returns
     * true with a "Connected" toast. If neither matches but either network is DISCONNECTED, it
     * shows "Not Connected". If both are in some other state, such as SUSPENDED, it returns false
     * with no toast.
     */
    public static boolean checkInternetConenction(Context Cont) {
        boolean isConnected = false;
        // get Connectivity Manager object to check connection
        ConnectivityManager connec = (ConnectivityManager) Cont.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Check for network connections
        if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

            Toast.makeText(Cont, " Connected ", Toast.LENGTH_LONG).show();

            isConnected = true;
        }
        else if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {

            isConnected = false;
            Toast.makeText(Cont, " Not Connected ", Toast.LENGTH_LONG).show();


        }
        return isConnected;
    }

}
