/*
 * Shows a local HTML page in a WebView with JavaScript disabled. The URL comes from the "URLnews"
 * preference, and falls back to a language-specific help file in the app's cache directory. Link
 * clicks stay inside the WebView through WebViewLocal. Back always returns to the page state
 * passed to the constructor.
 */
package com.mitario.baseapp.main.news;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.PrefUtils;

import java.io.File;

public class WebLocalView extends CustomWindow {
    private Enum backState;
    private String url;
    private int id = 0;

    public WebLocalView(CustomFragment fragment, Enum backState) {
        super(fragment, R.layout.help_layout, R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.news);
    }

    @Override
    public boolean currentPageGoBack() {
        // Back is always handled here, sliding right to backState.
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources resources) {

        WebView webView = (WebView) pageView.findViewById(R.id.help_web);
        // If the layout has no video_container, findViewById returns null and the resulting
        // exception is printed, leaving the rest of setup to continue.
        try {
            pageView.findViewById(R.id.video_container).setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewLocal());

        String mylang = PrefUtils.loadFromPrefs("defaultLimba", "en").toUpperCase();
        String helpFileName = "help_" + mylang + ".html";
        url = PrefUtils.loadFromPrefs("URLnews", "file:///" + new File(MainApplication.getAppContext().getCacheDir(),
                helpFileName).getAbsoluteFile().toString() + "#mainPage");
        webView.loadUrl(url);
    }
}
