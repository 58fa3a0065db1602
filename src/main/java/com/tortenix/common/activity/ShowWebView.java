/*
 * Opens the web page named by the key_url extra inside this screen, below a toolbar titled by
 * key_title or, when that is missing, by the app name; the back arrow finishes the activity.
 */
package com.tortenix.common.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.tortenix.member.R;

/**
 * Shows the page of extra "key_url" under a title bar with extra "key_title".
 */
public class ShowWebView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        String title = getIntent().getStringExtra("key_title");
        toolbar.setTitle(title != null ? title : getString(R.string.app_name));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The view is built in code and added to common_root with height 0 and weight 1, so it
        // fills whatever space the toolbar leaves.
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        ((ViewGroup) findViewById(R.id.common_root)).addView(webView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        String url = getIntent().getStringExtra("key_url");
        // Without a URL the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
