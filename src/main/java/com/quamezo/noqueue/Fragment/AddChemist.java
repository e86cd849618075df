package com.quamezo.noqueue.Fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quamezo.noqueue.R;

/**
 * Opened from ChemistActivity's add icon; shows its title only.
 */
public class AddChemist extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_chemist);
    }
}
