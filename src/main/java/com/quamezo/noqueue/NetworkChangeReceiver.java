/*
 * Listens for connectivity broadcasts and opens the Reconnect screen when NetworkUtil reports "Not
 * connected to Internet". If the status check or the launch throws, a short toast asks the user to
 * check the network instead.
 */
package com.quamezo.noqueue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.quamezo.noqueue.Model.NetworkUtil;
import com.quamezo.noqueue.Model.Reconnect;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public Context context;
    @Override
    public void onReceive(final Context context, final Intent intent) {

        try
        {
            if (NetworkUtil.getConnectivityStatusString(context).equals("Not connected to Internet"))
            {
                Intent i = new Intent(context, Reconnect.class);
                context.startActivity(i);
            }
        }
        catch(Exception e)
        {
            Toast.makeText(context,"Please Check your network",Toast.LENGTH_SHORT).show();
        }
    }
}
