/*
 * Loads one page given by the caller in a WebView and titles the screen after the kind of page.
 */
package com.solvito.gaokao.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckedTextView;

import com.solvito.gaokao.R;

/**
 * Shows the page in the extra "Url"; the extra "Type" ("Manual" or "Forum") picks the title.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private CheckedTextView mCheckedLeft;
    private CheckedTextView mTitleBar;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
        mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
        mWebView = (WebView) findViewById(R.id.webView);
        mCheckedLeft.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // Only the exact string "Forum" gives the forum title; any other value, or none, gives the
        // manual title.
        if ("Forum".equals(bundle.getString("Type"))) {
            mTitleBar.setText(getString(R.string.webview_title_forum));
        } else {
            mTitleBar.setText(getString(R.string.webview_title_manual));
        }
        // Links open in this view, not in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // Loading starts after the client is set, so the first page and the links in it open in
        // this view.
        mWebView.loadUrl(bundle.getString("Url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.checked_left:
            onBackTopPressed();
            break;
        default:
            break;
        }
    }
}
