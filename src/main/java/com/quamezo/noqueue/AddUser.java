package com.quamezo.noqueue;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Opened from user management's add link; shows its title only.
 */
public class AddUser extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);
    }
}
