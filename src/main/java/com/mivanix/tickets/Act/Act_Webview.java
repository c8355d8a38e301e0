/*
 * Shows one web page in a WebView, taking the address from the starting intent.
 */
package com.mivanix.tickets.Act;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.R;

/**
 * Loads the URL of EXTRA_URL; links open in the same view.
 */
public class Act_Webview extends AppCompatActivity {

    /**
     * Callers put the page address under this key.
     */
    public static final String EXTRA_URL = "ext_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        WebView webView = findViewById(R.id.act_webview_web);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
