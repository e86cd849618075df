/*
 * Supplies a fixed set of four splash fragments to a ViewPager through FragmentStatePagerAdapter.
 * Each position maps to a new SplashOne to SplashFour instance, created when the pager asks for
 * that page.
 */
package com.quamezo.noqueue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quamezo.noqueue.SplashFragment.SplashFour;
import com.quamezo.noqueue.SplashFragment.SplashOne;
import com.quamezo.noqueue.SplashFragment.SplashThree;
import com.quamezo.noqueue.SplashFragment.SplashTwo;

class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    Context mcontext;

    public ScreenSlidePagerAdapter(FragmentManager fm,Context context) {
        super(fm);
        mcontext=context;
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new SplashOne();
                break;
            case 1:
                fragment = new SplashTwo();
                break;
            case 2:
                fragment = new SplashThree();
                break;
            case 3:
                fragment = new SplashFour();
                break;
            default:
                fragment = new SplashOne();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must agree with the cases in getItem: adding a page means raising this count and adding
        // a case.
        return 4;
    }
}
