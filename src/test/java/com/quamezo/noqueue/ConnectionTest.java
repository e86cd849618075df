/*
 * Checks two ways the app reacts to losing the server. A connectivity broadcast with no active
 * network moves the logged-in dashboard to the Reconnect screen. A UrlAsync request to a host that
 * cannot be reached calls back with the ServerNotReachable text, a null JSON object and the
 * identity tag it was given.
 */
package com.quamezo.noqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamezo.noqueue.BackGround.UrlAsync;
import com.quamezo.noqueue.Model.Reconnect;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ConnectionTest extends JobTest {
    // The connection drops while the dashboard runs and Reconnect opens.
    @Test
    public void lostConnectionOpensReconnect() {
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        // The network is cleared before the broadcast goes out, so that anything reading the state
        // on receipt already sees the device offline.
        shadowOf(dash.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        dash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Reconnect reconnect = (Reconnect) follow(dash);
        // The message is taken to be the first child of the content root.
        TextView shown = (TextView) ((ViewGroup) reconnect.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(reconnect.getString(R.string.reconnect_message), shown.getText().toString());
    }

    // A request to an unreachable host hands back a readable message and the identity unchanged.
    @Test
    public void unreachableHostGivesAMessage() {
        // An array, because the anonymous callback can capture only effectively final locals; its
        // three slots mirror the callback's arguments.
        Object[] got = new Object[3];
        Context context = RuntimeEnvironment.getApplication();
        new UrlAsync(context, "http://nowhere.appointments.example/Mobile/Queulist", new UrlAsync.AsyncResponse() {
            @Override
            public void ProcessFinish(String output, JSONObject jsonObject, String Identity) {
                got[0] = output;
                got[1] = jsonObject;
                got[2] = Identity;
            }
        }, "Queue").execute("");
        // Waits on the identity slot because it is expected non-null, while the JSON slot stays
        // null.
        waitFor(() -> got[2] != null);
        assertEquals(context.getString(R.string.ServerNotReachable), got[0]);
        assertNull(got[1]);
        assertEquals("Queue", got[2]);
    }
}
