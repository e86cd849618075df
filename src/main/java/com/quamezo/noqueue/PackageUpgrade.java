/*
 * Shows the upgrade website in an in-app WebView with JavaScript enabled, and offers a back image
 * that returns to the dashboard. The private client decides for each navigation whether it stays
 * in the WebView: only https pages on the site's own host load in place. Any other link is handed
 * to an external app through ACTION_VIEW.
 */
package com.quamezo.noqueue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class PackageUpgrade extends AppCompatActivity {
    WebView mWebview;
    ImageView ImgBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_package_upgrade);
        mWebview = (WebView) findViewById(R.id.webView);
        ImgBack =(ImageView)findViewById(R.id.ImgBack);
        mWebview.loadUrl("https://www.queue-app.example");
        mWebview.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        ImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent =new  Intent(PackageUpgrade.this,DashBoardActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean load = false;


            // Outside of my domain or not over https..
            Uri uri = Uri.parse(url);
            // The link opens outside if either the host differs or the scheme is not https, so an
            // http link to the same host still opens outside.
            if (!"www.queue-app.example".equals(uri.getHost()) || !"https".equalsIgnoreCase(uri.getScheme())){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                PackageUpgrade.this.startActivity(intent);
                load = true; // Open outside links in a separate browser

            }

            // Returning true stops the WebView from loading the URL after it was sent to another
            // app; false lets the WebView load it.
            return load;

    }


    }

}
