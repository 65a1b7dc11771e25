/*
 * Shows one page in a WebView under a title bar, with the title and the address taken from the
 * starting intent's "title" and "url" extras. Only the back button acts, closing the screen.
 */
package com.telvalix.xiazmvideocut.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.youyi.yyviewsdklibrary.View.TitleBarView;
import com.telvalix.xiazmvideocut.R;

public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        TitleBarView titleBar = findViewById(R.id.id_title_bar);
        WebView webView = findViewById(R.id.id_webview);
        titleBar.setTitle(getIntent().getStringExtra("title"));
        titleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onMenuClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
        // The URL is loaded as given, with no WebView settings changed first, so JavaScript stays
        // at the WebView default, which is off.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
