/*
 * Shows help content in a WebView, taking the language only from the stored "defaultLimba"
 * preference, with the device language as the fallback. It uses a cached HTML file, or downloads
 * it, when MainApplication.isNetworkAvailable() returns a non-empty string, when the address for
 * that language is empty, or when the address contains "link". Otherwise it loads the address and
 * hides two page elements after each resource load. The non-empty string also hides the video
 * entry and switches the WebView to prefer its cache.
 */
package com.mitario.baseapp.main.help;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.main.landing.LandingFragment;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;

import java.io.File;
import java.util.Locale;

public class HelpView extends CustomWindow {
    private int id = 0;
    private Enum backState;

    public HelpView(CustomFragment fragment, Enum backState) {
        // A landing fragment gets the transparent block icon; other hosts get the launcher icon.
        super(fragment, R.layout.help_layout, (fragment instanceof LandingFragment) ? R.drawable.tiny_transparent_block : R.drawable.ic_launcher);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.help_st);
    }

    @Override
    public void configureForPageState(ViewGroup content, LayoutInflater inflater, Resources res) {
        final WebView helpWeb = (WebView) content.findViewById(R.id.help_web);
        helpWeb.getSettings().setAppCachePath(fragment.getContext().getCacheDir().getAbsolutePath() );
        helpWeb.getSettings().setAllowFileAccess(true);
        helpWeb.getSettings().setAppCacheEnabled(true);
        helpWeb.getSettings().setJavaScriptEnabled(true);
        helpWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        View videoContainer = content.findViewById(R.id.video_container);
        // The video entry shows only when isNetworkAvailable() returns null or an empty string.
        videoContainer.setVisibility(TextUtils.isEmpty(MainApplication.isNetworkAvailable()) ? View.VISIBLE : View.GONE);
        videoContainer.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeaturesUtil.startVideo(GetGamesResultsFromServers.getAppSettings(), fragment.getActivityOnScreen());
            }
        });

        if (!TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
            helpWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //load default language based on user device language setting
        Locale locale = Resources.getSystem().getConfiguration().locale;
        // A stored value is used even when the device language differs; the device language
        // applies only when nothing is stored.
        String language = PrefUtils.loadFromPrefs("defaultLimba", locale.getLanguage());
        String languageAddress = GetGamesResultsFromServers.getLanguageAddress(language);

        Logs.logMsg("defaultLang:"+locale.getLanguage()+ "  language to load:"+ language);
        // Any one of these three conditions sends the page to the cached-file route instead of the
        // remote address.
        if (!TextUtils.isEmpty(MainApplication.isNetworkAvailable()) || TextUtils.isEmpty(languageAddress) || languageAddress.contains("link")) {
            // The file name uses the same language as the download below, so the two names
            // match.
            String helpFileName = "help_" + language.toUpperCase() + ".html";
            File helpFile = new File(MainApplication.getAppContext().getCacheDir(), helpFileName);
            if (helpFile.exists()) {
                helpWeb.loadUrl("file:///" + helpFile.getAbsoluteFile().toString() + "#mainPage");
            } else {
                // A download is requested only when the file is missing. A valid, non-empty
                // response then makes the fragment refresh its current state.
                GetGamesResultsFromServers.getHelpFilesDrive(language, new Listeners.OnDataReceived() {
                    @Override
                    public void onInfoUpdated(ResponseOrError<?> response) {
                        if (response != null && response.isValid() && !TextUtils.isEmpty(response.getResponse().toString())) {
                            fragment.refreshCurrentState();
                        }
                    }
                });
            }
            return;
        }
        helpWeb.setWebViewClient( new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Repeated on every resource load so the elements with ids atIdViewHeader and ow46
                // stay hidden.
                helpWeb.loadUrl("javascript:(function() { " +
                        "document.getElementById(\"atIdViewHeader\").style.display = 'none'; " +
                        "document.getElementById(\"ow46\").style.display = 'none'; " +
                        "})()");
            }
        });
        helpWeb.loadUrl(languageAddress);
    }

    @Override
    public boolean currentPageGoBack() {
        // Always returns true.
        return true;
    }

}
