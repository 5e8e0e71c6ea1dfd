/*
 * Keeps every requested link inside the same WebView by loading it there and reporting it handled.
 */
package com.mitario.baseapp.main.news;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewLocal extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
