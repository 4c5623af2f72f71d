/*
 * Shows the privacy policy page bundled in the app's assets in a WebView, with the action bar's
 * home icon shown.
 */
package com.zenvodor.talking_clock.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.vipapps.speaking_clock.R;

/**
 * WebView class which will load the HTML page of privacy policy.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.loadUrl("file:///android_asset/privacy_policy.html");
    }
}
