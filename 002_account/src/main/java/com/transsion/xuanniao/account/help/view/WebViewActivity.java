/*
 * Makes a WebView the whole content and loads the URL from the starting intent, setting the title
 * from a resource id when one is given; the up arrow finishes the activity.
 */
package com.transsion.xuanniao.account.help.view;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

/** Shows one web page: extras "title" (string resource id) and "url". */
public class WebViewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 means no title extra was given, so the default title stays.
        int title = getIntent().getIntExtra("title", 0);
        if (title != 0) {
            setTitle(title);
        }
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = stringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
