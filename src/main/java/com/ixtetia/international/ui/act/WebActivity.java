/*
 * Loads a web page passed in by extras into an in-app WebView.
 */
package com.ixtetia.international.ui.act;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtetia.international.R;
import com.ixtetia.international.common.AppBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Web page screen: shows the page in the "link" extra under the "title" extra.
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends AppBaseActivity {
    @ViewInject(R.id.web_view)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing title extra passes null to setActTitle.
        setActTitle(getIntent().getStringExtra("title"));
        // Scripts are off by default in a WebView, so pages that need JavaScript would not work
        // without this line.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links the page opens stay in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
