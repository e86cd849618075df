package com.quamezo.noqueue.Model;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quamezo.noqueue.R;

/**
 * Shown by NetworkChangeReceiver when the connection is lost.
 */
public class Reconnect extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reconnect);
    }
}
