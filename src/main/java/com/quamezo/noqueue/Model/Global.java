package com.quamezo.noqueue.Model;

import android.app.Application;
import android.content.Context;

import com.quamezo.noqueue.R;

/**
 * Holds the base URL, built from the configured URL with the domain filled in
 */

public class Global extends Application {
    /**
     * Stays "" until setUrl is called.
     */
    private String url="";

    public String getUrl() {
        return url;
    }

    public void setUrl(Context context,String domain) {
        // Every occurrence of "domain" in the LUrls string is replaced with the given domain.
        this.url = context.getResources().getString(R.string.LUrls).replace("domain",domain);
    }

    /**
     * Uses Singleton Principle (So that,Common data values are available to all Activity,Fragments)
     */
    private static Global instance = new Global();
    private Global() {
    }

    public static Global getInstance() {
        return instance;
    }
}
