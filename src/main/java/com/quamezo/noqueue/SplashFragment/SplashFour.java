/*
 * One intro page with no logic. It inflates its layout without attaching it, because the fragment
 * manager adds the returned view.
 */
package com.quamezo.noqueue.SplashFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamezo.noqueue.R;

public class SplashFour extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_four, container, false);
    }
}
