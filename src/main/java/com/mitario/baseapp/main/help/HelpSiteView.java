/*
 * Shows help content in a WebView, either from an HTML file in the cache directory or from a
 * per-language address given by GetGamesResultsFromServers. configureForPageState first picks a
 * language and then a source. The cached file, or its download, is used when
 * MainApplication.isNetworkAvailable() returns a non-empty string, when the address is empty, or
 * when the address contains "link". Otherwise the address is loaded and two page elements are
 * hidden. The same non-empty string also hides the video entry and switches the cache mode.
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

public class HelpSiteView extends CustomWindow {
    private int id = 0;
    private Enum backState;

    public HelpSiteView(CustomFragment fragment, Enum backState) {
        // A landing fragment gets the transparent block icon; every other host gets the launcher
        // icon.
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
        // The video entry is visible only when isNetworkAvailable() returns null or an empty
        // string.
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

        // This is the fallback when the device language is not in the list: the stored
        // "defaultLimba" value, or the device language when none is stored.
        String defaultLimba = PrefUtils.loadFromPrefs("defaultLimba", locale.getLanguage());

        String language = defaultLimba;
        // The device language wins whenever it matches an entry of the language array. For
        // example, device "de" not in the array with stored "en" gives "en".
        if (isInListOfLanguages(locale.getLanguage())) {
            language = locale.getLanguage();
        }
        String languageAddress = GetGamesResultsFromServers.getLanguageAddress(language);

        Logs.logMsg("defaultLang:"+locale.getLanguage()+ "  language to load:"+ language);
        if (!TextUtils.isEmpty(MainApplication.isNetworkAvailable()) || TextUtils.isEmpty(languageAddress) || languageAddress.contains("link")) {

            // The language code is upper-cased, so "en" becomes help_EN.html; the "#mainPage"
            // anchor is added when the file is loaded.
            String helpFileName = "help_" + language.toUpperCase() + ".html";
            File helpFile = new File(MainApplication.getAppContext().getCacheDir(), helpFileName);
            if (helpFile.exists()) {
                helpWeb.loadUrl("file:///" + helpFile.getAbsoluteFile().toString() + "#mainPage");
            } else {
                GetGamesResultsFromServers.getHelpFilesDrive(language, new Listeners.OnDataReceived() {
                    @Override
                    public void onInfoUpdated(ResponseOrError<?> response) {
                        // Nothing is loaded until the download answers with a valid, non-empty
                        // response. At that point the fragment refreshes its current state.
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
                // Runs after every resource load, so the elements with ids atIdViewHeader and ow46
                // are hidden even if they appear late.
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
        // Always returns true; no back state is used.
        return true;
    }


    private boolean isInListOfLanguages(String language) {
       // Uses a case-insensitive substring match against each entry of R.array.cod_array, so a
       // code found anywhere inside an entry counts. An empty code matches the first entry of a
       // non-empty array.
       String[] listArray = fragment.getResources().getStringArray(R.array.cod_array);
        for (String str : listArray) {
            if (str.toLowerCase().contains(language.toLowerCase())) return true;
        }
        return false;
    }
}
