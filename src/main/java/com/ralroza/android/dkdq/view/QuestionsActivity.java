/*
 * Shows the page named by the "url" intent extra in a WebView, with a back icon that finishes the
 * activity. The settings enable JavaScript and DOM storage, and a wide viewport loaded in overview
 * mode fits the page to the screen width. Links followed inside the page load back into the same
 * WebView, so navigation stays on this screen.
 */
package com.ralroza.android.dkdq.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.BaseActivity;

public class QuestionsActivity extends BaseActivity {
    private WebView webView;
    private ImageView backIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_web);
        initViews();
    }

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.IvBcak);
        webView = (WebView) findViewById(R.id.WvWeb);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL tells the WebView the app handled it, which
                // keeps the navigation in this view rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
