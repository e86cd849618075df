/*
 * Checks the launcher's Splash_Screen: its pager holds four slides, three Next clicks reach index
 * 3, and a fourth Next opens LoginActivity.
 */
package com.quamezo.noqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;

/** The launcher's four intro slides, then the login screen. */
public class StartTest extends JobTest {
    @Test
    public void fourSlidesThenLogin() {
        Splash_Screen splash = start(Splash_Screen.class);
        ViewPager pager = splash.findViewById(R.id.SplashPager);
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) click(splash, R.id.BtnNext);
        assertEquals(3, pager.getCurrentItem());
        click(splash, R.id.BtnNext);
        assertTrue(follow(splash) instanceof LoginActivity);
    }
}
