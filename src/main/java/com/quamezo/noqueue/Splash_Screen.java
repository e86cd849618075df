package com.quamezo.noqueue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Launcher: four intro pages. Next turns the page, and on the last page (or on Skip) it goes on
 * to LoginActivity, which forwards a logged-in user to the dashboard.
 */
public class Splash_Screen extends AppCompatActivity implements View.OnClickListener {

    ViewPager SplashPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        SplashPager = (ViewPager) findViewById(R.id.SplashPager);
        SplashPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager(), this));
        findViewById(R.id.BtnSkip).setOnClickListener(this);
        findViewById(R.id.BtnNext).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.BtnNext && SplashPager.getCurrentItem() < SplashPager.getAdapter().getCount() - 1) {
            SplashPager.setCurrentItem(SplashPager.getCurrentItem() + 1);
        } else {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
        }
    }
}
