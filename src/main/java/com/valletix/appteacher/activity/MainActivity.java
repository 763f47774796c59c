/*
 * Shows the web page named by the intent's "url" extra on a full screen. The base title bar is
 * hidden, and the page loads in a WebView with JavaScript enabled once the base class reaches its
 * loading step.
 */
package com.valletix.appteacher.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valletix.appteacher.R;
import com.valletix.appteacher.base.BaseActivity;

/**
 * Main screen: shows the page passed in extra "url".
 */
public class MainActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        getTitleBar().setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadData() {
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the links the page follows inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
