/*
 * Fetches app settings, game settings, draw results, deleted games, jackpots, news and help pages
 * for a lottery-results app. It prefers values already present in Firebase Remote Config, then
 * falls back to requests made through ServerAPIClient, and then to bundled resources. Most public
 * entry points run their blocking work in a SimpleServerRequestTask whose doInBackground result
 * reaches an OnDataReceived listener through processSuccessResponse, or through errorAction as an
 * empty ResponseOrError. Draw results come from remote config, a server array, RSS feeds and a
 * history file, pass through getGamesHistory to drop keys already stored, and end in saveAllToDb,
 * which batches inserts and raises broadcasts or notifications. Timestamps kept in PrefUtils
 * throttle how often each source is fetched.
 */
package com.mitario.baseapp.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.requests.LottoByCountry;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.api.requests.ServerAPIClient;
import com.mitario.baseapp.api.requests.SimpleServerRequestTask;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.FileUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UpdateUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class GetGamesResultsFromServers {

    /**
     * Prefix for short keys: configured addresses that lack "http" and the fixed keys used below
     * are appended to it to form the request URL.
     */
    private static String BEGIN_ADDRESS = "https://goo.gl/";
    /**
     * Settings address used in debug builds by checkJackpotsGames and getStructure; getVersionApp,
     * updateCountryAndSaveIt and updateAppSettings build their debug address from BEGIN_ADDRESS
     * and a fixed key instead.
     */
    private static String VERSION_ADDRESS = "https://app-links.example/dt1o";
    private static final String MESSAGING_SCOPE = "https://www.googleapis.com/auth/firebase.messaging";

    /**
     * Per-instance cache from RSS id to RssStructure, filled by getStructure. It is not static, so
     * each new GetGamesResultsFromServers starts empty and repeats the config or network lookup on
     * its first miss.
     */
    private HashMap<String,RssStructure> structure = new HashMap<>();


    /**
     * Hands AppSettings to the listener. When remote config (or the copy saved in prefs) parses,
     * the listener gets it at once and no task runs; otherwise the settings file is downloaded.
     * The listener gets null when the network check fails, and ResponseOrError(null, null) from
     * errorAction.
     */
    public static void getVersionApp(final Listeners.OnDataReceived onDataReceived) {
        AppSettings appSettings = getVersionFromConfig();
        if (appSettings != null){
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(new ResponseOrError<>(appSettings, null));
            }
            Logs.logMsg("didn't call the server for APP Settings!");
            return;
        }

        // isNetworkAvailable returns a string, and a non-empty value stops the call here: the
        // listener receives null and no request starts. The other entry points below use the same
        // check.
        if (MainApplication.isNetworkAvailable().length() > 0){
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(null);
            }
            return;
        }
        // Nothing is ever appended, so every request in this task sends an empty body string.
        final StringBuilder body = new StringBuilder();
        new SimpleServerRequestTask(null) {
            protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(responseOrError);
                }
            }

            @Override
            protected ResponseOrError<?> doInBackground() {
                try {
                    ServerAPIClient apiClient = new ServerAPIClient();
                    ResponseOrError<AppSettings> responseOrError;
                    Map<String, String> headers = new HashMap<>();
                    // Debug builds use a fixed key; release builds use the key held in the
                    // ver_file string resource. Both are appended to BEGIN_ADDRESS.
                    String address = BEGIN_ADDRESS + (MainApplication.isDebug()?"s4Nl6g":MainApplication.getAppContext().getString(R.string.ver_file));
                    UtilityFn.logMsg("address:" + address);
                    responseOrError = apiClient.addRequest_synchronous_custom(0, address, body.toString(), AppSettings.class, headers, null);
                    return responseOrError;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.logServer(e.getMessage());
                    // An exception during the request does not reach errorAction. It yields the
                    // AppSettings bundled in resources, wrapped as a normal response, so the
                    // listener still receives usable settings.
                    return new ResponseOrError<>(UtilityFn.getAppSettings(MainApplication.getAppContext().getResources()),null);
                }
            }
            @Override
            protected void errorAction(ResponseOrError<?> responseOrError){
                Logs.logServer("error download gameUpdate:"+responseOrError);
                if(onDataReceived != null){
                    onDataReceived.onInfoUpdated(new ResponseOrError<>(null,null));
                }
            }
        }.execute();

    }

    /**
     * Works out the user's country, subscribes the device to matching Firebase Messaging topics
     * and switches on the games listed for that country. The listener receives the country string,
     * or a null response value when no listed game matched, when the IP lookup throws, or when
     * errorAction runs.
     */
    public static void getCountry(Activity activity, final Listeners.OnDataReceived onDataReceived) {

        if (MainApplication.isNetworkAvailable().length() > 0){
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(null);
            }
            return;
        }
        final StringBuilder body = new StringBuilder();
        new SimpleServerRequestTask(null) {
            protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(responseOrError);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected ResponseOrError<?> doInBackground() {
                ServerAPIClient apiClient = new ServerAPIClient();
                ResponseOrError<?> responseOrError;
                Map<String, String> headers = new HashMap<>();
                boolean success = false;
                // The country comes from the locale in up to three ways. A two-letter getCountry()
                // is used as is, for example "en_GB" gives "GB". Failing that, a locale string
                // such as "xx_YY..." longer than four characters gives characters 3 and 4. A bare
                // two-letter locale string is used whole. Otherwise countryStr stays empty.
                Configuration config = MainApplication.getAppContext().getResources().getConfiguration();

                String countryStr = "";
                if(config.locale != null && config.locale.toString()!= null && config.locale.toString().length()>0){
                    if(config.locale.getCountry() != null && config.locale.getCountry().length() == 2){
                        countryStr = config.locale.getCountry();
                    }else if(config.locale.toString().contains("_") && config.locale.toString().length()>4){
                        countryStr = config.locale.toString().substring(3,5);
                    }else if(config.locale.toString().length() == 2){
                        countryStr = config.locale.toString();
                    }
                }
                // getAppSettings can start a background refresh and otherwise falls back to
                // settings saved in prefs, so this call does not wait for the network.
                AppSettings appSettings = getAppSettings();
                String checkCountry = appSettings.getLocation();
                Logs.logMsg("location:"+checkCountry+" countryStr.toUpperCase()"+countryStr.toUpperCase());
                // The test is a case-insensitive substring check against the location list. An
                // empty countryStr is contained in any non-empty location, so it also passes and
                // skips the IP lookup.
                if(!TextUtils.isEmpty(checkCountry) && checkCountry.toUpperCase().contains(countryStr.toUpperCase())) {
                    PrefUtils.saveToPrefs("COUNTRY_USER", countryStr);
                    success = true;
                    Logs.logMsg("country found: " + countryStr.toUpperCase());
                }


                // Reached only when the locale country is not in the location list. The country
                // then comes from an IP geolocation JSON reply parsed into CountryIpApi. For "US"
                // with a region, countryStr becomes "USA - " plus the region, upper-cased, so
                // region "Texas" gives "USA - TEXAS". Any exception ends the task with
                // ResponseOrError(null, null).
                if(!success) {
                    try {
                        String url = "http://ip-api.com/json";
                        UtilityFn.logMsg("address:" + url);
                        responseOrError = apiClient.addRequest_synchronous_custom(0, url, body.toString(), CountryIpApi.class, headers, null);
                        if(responseOrError != null && responseOrError.getResponse()!= null) {
                            CountryIpApi countryIpApi = (CountryIpApi) responseOrError.getResponse();
                            Logs.logMsg("country OBJ:" + countryIpApi.toString());
                            if (countryIpApi.getCountryCode() != null) {
                                if(countryIpApi.getRegion() != null && countryIpApi.getCountryCode().equalsIgnoreCase("US") ) {
                                    countryStr = ("USA - " + countryIpApi.getRegion()).toUpperCase();
                                }else{
                                    countryStr = countryIpApi.getCountryCode().toUpperCase();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logs.logServer(e.getMessage());
                        return new ResponseOrError<>(null,null);
                    }

                }

                // Every non-alphanumeric character is removed after upper-casing, so "USA - TEXAS"
                // becomes topic "cntr_USATEXAS". Each US region topic starts with "cntr_USA", so
                // those devices also join the shared "CNTR_USA" topic.
                String topicCountry = "cntr_" + countryStr.toUpperCase().replaceAll("[^0-9a-zA-Z]","") ;
                // countKey is written before the games step, so it keeps this value even when the
                // method later returns null.
                PrefUtils.saveToPrefs("countKey", countryStr);
                Logs.logMsg("Subsribe to:" + topicCountry.toUpperCase());
                if(topicCountry.startsWith("cntr_USA")) {
                    Logs.logMsg("Subsribe to:cntr_USA");
                    FirebaseMessaging.getInstance().subscribeToTopic("CNTR_USA");
                }
                FirebaseMessaging.getInstance().subscribeToTopic(topicCountry);
                try {
                    // getLottoByCountryFromConfig returns the remote list, or
                    // UtilityFn.getGamesByCountry() when the key is absent, and returns null when
                    // parsing fails or the list is empty. A download is tried only when it is null
                    // and the network check passes.
                    LottoByCountry[] lottoByCountrys = getLottoByCountryFromConfig();
                    boolean success_update = false;
                    if (lottoByCountrys == null && MainApplication.isNetworkAvailable().length() < 1) {
                        String address;
                        // With no country address in the settings a fixed link is used. A value
                        // containing "http" is used as a full URL; any other value is a key
                        // appended to BEGIN_ADDRESS.
                        if(TextUtils.isEmpty(appSettings.getCountry())) {
                            address = "https://app-links.example/cGJ1";
                        }else{
                            address = appSettings.getCountry().contains("http")? appSettings.getCountry() : (BEGIN_ADDRESS + appSettings.getCountry());
                        }
                        UtilityFn.logMsg("address games Countries:" + address);

                        responseOrError = apiClient.addRequest_synchronous_custom(0, address, body.toString(), LottoByCountry[].class, headers, null);
                        lottoByCountrys = (LottoByCountry[]) responseOrError.getResponse();
                    }
                    // An empty or missing list falls back to the per-country list bundled in
                    // resources.
                    if(lottoByCountrys != null && lottoByCountrys.length > 0) {
                        success_update = setGamesByCountry(lottoByCountrys, countryStr);
                    }else{
                          success_update = setGamesByCountry(UtilityFn.getGamesByCountry(MainApplication.getAppContext().getResources()), countryStr);
                    }
                    // A null country tells the listener that no game in the chosen list matched.
                    if(!success_update){
                        countryStr = null;
                    }
                    return new ResponseOrError<>(countryStr,null);
                }catch (Exception e){
                    e.printStackTrace();
                    boolean success_update;
                    LottoByCountry[] lottoByCountrys = getLottoByCountryFromConfig();
                    if (lottoByCountrys != null) {
                        setGamesByCountry(lottoByCountrys, countryStr);
                    }

                    success_update = setGamesByCountry(UtilityFn.getGamesByCountry(MainApplication.getAppContext().getResources()), countryStr);
                    if(!success_update){
                        countryStr = null;
                    }
                    return new ResponseOrError<>(countryStr, null);
                }
            }
            @Override
            protected void errorAction(ResponseOrError<?> responseOrError){
                Logs.logServer("error getting the country:"+responseOrError);
                if(onDataReceived != null){
                    onDataReceived.onInfoUpdated(new ResponseOrError<>(null,null));
                }
            }
        }.execute();
    }

    /**
     * Finds the first entry whose abbreviation equals country_abr exactly and case-sensitively.
     * For each of its game names, every game set whose extra data matches case-insensitively is
     * marked in use and receiving updates, and its topic is subscribed. The break stops after that
     * first matching entry. Returns true only if at least one game matched. A US value such as
     * "USA - TEXAS" must equal the abbreviation in full.
     */
    private static boolean setGamesByCountry(LottoByCountry[] lottoByCountrys, String country_abr){
        Boolean resultSuccess = true;
        if(MainApplication.getAllGamesSets(true) != null){
            MainApplication.getAllGamesSets().size();
        }
        boolean success = false;
        for (LottoByCountry lottoByCountry: lottoByCountrys) {
            if(!TextUtils.isEmpty(lottoByCountry.getAbrev()) && lottoByCountry.getAbrev().equals(country_abr)) {
                for (String game: lottoByCountry.getGamesToCheck()) {
                    for (GameSettings gameSettings : MainApplication.getAllGamesSets()){
                        if(game.equalsIgnoreCase(gameSettings.getExtraData())){
                            success = true;
                            // resultSuccess is always true, so these calls only ever switch the
                            // flags on and never clear them.
                            DbOpenHelper.updateGameInUseByUser(gameSettings.getGameId(), resultSuccess);
                            DbOpenHelper.updateGameSetReceiveUpdates(gameSettings.getGameId(), resultSuccess);

                            FirebaseMessaging.getInstance().subscribeToTopic(gameSettings.getExtraData());
                        }
                    }
                }

                break;
            }
        }
        // Reloading after the DB writes makes the in-memory game sets reflect the new flags. It
        // runs whether or not anything matched.
        MainApplication.getAllGamesSets(true);
        MainApplication.updateUserGamesSets();
        return success;
    }

    /**
     * Works out the country like getCountry but without topic subscriptions or game changes. The
     * final value always goes to the COUNTRY_USER pref and back to the listener. When the locale
     * country is not in the settings' location list and the settings give no country address, the
     * code scrapes a country page through getCountryFromAppSet.
     */
    public static void updateCountryAndSaveIt(final Listeners.OnDataReceived onDataReceived) {

        if (MainApplication.isNetworkAvailable().length() > 0){
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(null);
            }
            return;
        }

        new SimpleServerRequestTask(null) {
            protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(responseOrError);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected ResponseOrError<?> doInBackground() {
                ServerAPIClient apiClient = new ServerAPIClient();
                ResponseOrError<?> responseOrError;
                Map<String, String> headers = new HashMap<>();

                Configuration config = MainApplication.getAppContext().getResources().getConfiguration();

                String countryStr = "";
                if(config.locale != null && config.locale.toString()!= null && config.locale.toString().length()>0){
                    if(config.locale.getCountry() != null && config.locale.getCountry().length() == 2){
                        countryStr = config.locale.getCountry();
                    }else if(config.locale.toString().contains("_") && config.locale.toString().length()>4){
                        countryStr = config.locale.toString().substring(3,5);
                    }else if(config.locale.toString().length() == 2){
                        countryStr = config.locale.toString();
                    }
                }

                boolean success = false;

                // try to get the country from config
                AppSettings config_app = getVersionFromConfig();
                // With no settings in remote config or prefs, they are downloaded. A reply without
                // a body leaves config_app null, which skips both checks below.
                if(config_app == null){
                    responseOrError = apiClient.addRequest_synchronous_custom(0, BEGIN_ADDRESS +  (MainApplication.isDebug()?"s4Nl6g":MainApplication.getAppContext().getString(R.string.ver_file)), "", AppSettings.class, headers, null);
                    Logs.logMsg(responseOrError.toString());
                    config_app = (AppSettings) responseOrError.getResponse();
                }
                String checkCountry = null;
                // Here only countryStr is upper-cased, so the location string must already hold
                // upper-case codes for a match; getCountry upper-cases both sides.
                if(config_app != null && !TextUtils.isEmpty(checkCountry = config_app.getLocation()) && checkCountry.contains(countryStr.toUpperCase())){
                    PrefUtils.saveToPrefs("COUNTRY_USER", countryStr);
                    success = true;
                }
                if(!success) {
                    // Scraping runs only when the settings carry no country address. A null from
                    // getCountryFromAppSet ends the task with the text "no country found!" as a
                    // normal response, not as an error.
                    if(config_app != null && TextUtils.isEmpty(config_app.getCountry()) ){
                        Country country = getCountryFromAppSet(config_app);
                        if(country == null){
                            return new ResponseOrError<>("no country found!",null);
                        }else {
                            try {
                                // Only a status of "success" replaces the locale value. The US
                                // rule is the same as in getCountry, for example region "Ohio"
                                // gives "USA - OHIO".
                                if(country.getStatus() != null && country.getStatus().equals("success")) {
                                    Logs.logMsg("country OBJ:" + country.toString());
                                    if (country.getCountryCode() != null) {
                                        if(country.getRegion() != null && country.getCountryCode().equalsIgnoreCase("US") ) {
                                            countryStr = ("USA - " + country.getRegion()).toUpperCase();
                                        }else{
                                            countryStr = country.getCountryCode().toUpperCase();
                                        }
                                        PrefUtils.saveToPrefs("COUNTRY_USER", countryStr);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logs.logServer(e.getMessage());
                                return new ResponseOrError<>(null,null);
                            }
                        }
                    }
                }

                // Saved on every path that reaches here, so a failed scrape stores the
                // locale-derived value, which may be empty.
                PrefUtils.saveToPrefs("COUNTRY_USER", countryStr);
                return new ResponseOrError<>(countryStr,null);
            }
            @Override
            protected void errorAction(ResponseOrError<?> responseOrError){
                Logs.logServer("error getting the country:"+responseOrError);
                if(onDataReceived != null){
                    onDataReceived.onInfoUpdated(new ResponseOrError<>(null,null));
                }
            }
        }.execute();
    }
    /**
     * Downloads the page at getCountryUrl() and attaches a filter that builds country fields from
     * the raw text with three regexes taken from the settings. Returns null when no URL is
     * configured, the parsed Country otherwise, and an empty Country when anything throws.
     */
    public static Country getCountryFromAppSet(final AppSettings appSettings){
        try {
            if(TextUtils.isEmpty(appSettings.getCountryUrl())) {
                return null;
            }
            String body = "?user_agent=Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Safari/537.36"
                    + "&accept=text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3"
                    + "&accept-encoding =gzip, deflate, br"
                    + "&dnt=1"
                    + "&accept_encoding=gzip, deflate";
            ServerAPIClient apiClient = new ServerAPIClient();


            // The client calls this with the text it read. The method returns country.toString()
            // built from the capture groups, not the raw page.
            ServerAPIClient.JsonStreamFilter filter = new ServerAPIClient.JsonStreamFilter() {
                @Override
                public String applyFilterSuccessData(String streamReaded) {
                    Logs.logMsg("original:"+streamReaded);
                    CountryIpApi country = new CountryIpApi();
                    String retStr = "";
                    String countryRegion = "";
                    // Group 1 of the getCountryAbr regex is stored as both the country code and
                    // the country name. With no match those fields stay unset.
                    String regex = appSettings.getCountryAbr();
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(streamReaded);
                    if (matcher.find()) {
                        System.out.println(matcher.group(1));
                        retStr = retStr + "{\"cntrAbr\":\""+matcher.group(1);
                        retStr = retStr + "\",";
                        country.setCountryCode(matcher.group(1));
                        country.setCountry(matcher.group(1));
                    }
                    // Without a region regex only the code part is returned, and the city regex is
                    // never applied.
                    if(TextUtils.isEmpty(appSettings.getCountryRegion())) {
                        Logs.logMsg("the parser Region is empty:");
                        return country.toString();
                    }
                    regex = appSettings.getCountryRegion();
                    pattern = Pattern.compile(regex);
                    Matcher regionMatcher = pattern.matcher(streamReaded);
                    if (regionMatcher.find()) {
                        System.out.println(regionMatcher.group(1));
                        Logs.logMsg("retStr:"+retStr + "{\"region\":\""+regionMatcher.group(1));
                        // countryRegion feeds only the log line for the city below; the Country
                        // object gets the region from group 1 of the region regex.
                        countryRegion = matcher.group(1) + (regionMatcher.group(1).length()>0? (" - " + regionMatcher.group(1)):"");
                        country.setRegion(regionMatcher.group(1));
                    }

                    regex = appSettings.getCountryCity();
                    pattern = Pattern.compile(regex);
                    Matcher cityMatcher = pattern.matcher(streamReaded);
                    if (cityMatcher.find()) {
                        System.out.println(cityMatcher.group(1));
                        Logs.logMsg("retStr:"+countryRegion + "{\"city\":\""+cityMatcher.group(1));
                        country.setCity(cityMatcher.group(1));
                    }
                    Logs.logMsg("cntr: "+country.toString());
                    return country.toString();
                }
            };
            apiClient.setJsonStreamFilter(filter);

            Map<String, String> headers = new HashMap<>();
            Logs.logMsg("url:" + appSettings.getCountryUrl());
            ResponseOrError<Country> responseOrError = apiClient.addRequest_synchronous_custom(0, appSettings.getCountryUrl(), body, Country.class, headers, appSettings.getCountryUrl());
            return responseOrError.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
            return new Country();
        }
    }

    /**
     * Downloads the page through fetchStringURL, so it is cached for a while, and returns "CODE -
     * REGION" built from group 1 of the two regexes. For example groups "US" and "Texas" give "US
     * - Texas", and an empty region group gives just "US". It returns "" when the page is empty,
     * when either regex setting is empty, or when either regex fails to match.
     */
    public static String getCountryFromLink(AppSettings appSettings){
        // The fetch happens before the regex checks, so the page is downloaded and cached even
        // when no regex is configured.
        String str = fetchStringURL(appSettings.getCountryUrl(), appSettings.getCountryType());

        if(TextUtils.isEmpty(appSettings.getCountryAbr())) {
            Logs.logMsg("the parser ABREV is empty:");
            return "";
        }
        if(TextUtils.isEmpty(str)) {
            Logs.logMsg("the text is EMPTY!");
            return "";
        }

        String regex = appSettings.getCountryAbr();
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        String retStr = "";
        String countryRegion = "";
        boolean abrFound = matcher.find();
        if (abrFound) {
            System.out.println(matcher.group(1));
            retStr = "{\"cntrAbr\":\"";
            String allStr = "";
            // Every capture group is joined into retStr, which is only logged; the returned value
            // uses group 1 alone.
            for (int i = 1; i <= matcher.groupCount(); i++) {
                retStr = retStr + matcher.group(i);
                allStr = allStr + (allStr.length() >0 && !matcher.group(i).contains(",")? "," : "") + matcher.group(i);
            }
            retStr = retStr + "\",";

        }
        if(TextUtils.isEmpty(appSettings.getCountryRegion())) {
            Logs.logMsg("the parser Region is empty:");
            return "";
        }
        regex = appSettings.getCountryRegion();
        pattern = Pattern.compile(regex);
        Matcher regionMatcher = pattern.matcher(str);
        if (regionMatcher.find()) {
            System.out.println(regionMatcher.group(1));
            retStr = retStr + "{\"region\":\"";
            String allStr = "";
            for (int i = 1; i <= regionMatcher.groupCount(); i++) {
                retStr = retStr + regionMatcher.group(i);
                allStr = allStr + (allStr.length() >0 && !regionMatcher.group(i).contains(",")? "," : "") + regionMatcher.group(i);
            }
            Logs.logMsg("retStr:"+retStr);
            // The result needs both regexes to have matched. It is built only inside this block,
            // and a region-only match gives an empty result.
            countryRegion = abrFound ? matcher.group(1) + (regionMatcher.group(1).length()>0? (" - " + regionMatcher.group(1)):"") : "";

        }
        return countryRegion;
    }
    /**
     * Posts a data message to the Firebase Cloud Messaging send endpoint for topic game_extra, in
     * the background. The Authorization header comes from the "server_key" pref. The listener is
     * called only for the offline case; on success or failure nothing is reported back, and errors
     * are only logged.
     */
    public static void sendNotification(final String game_extra, final String priority, final JSONObject jsonData,  Listeners.OnDataReceived onDataReceived) {
        if (MainApplication.isNetworkAvailable().length() > 0) {
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(null);
            }
            return;
        }
        // Each call creates its own single-thread executor to run the one FutureTask.
        ExecutorService executor = Executors.newSingleThreadExecutor();


        FutureTask<String> myFutureTask = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {

                try {
                    ServerAPIClient apiClient = new ServerAPIClient();
                    ResponseOrError<NotifResponse> responseOrError;
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", PrefUtils.loadFromPrefs("server_key",""));
                    String address = "https://fcm.googleapis.com/fcm/send";
                    UtilityFn.logMsg("address:" + address);

                    JSONObject body_notif = new JSONObject();
                    // The "/topics/" prefix addresses every device subscribed to that topic name,
                    // such as those joined by setGamesByCountry.
                    body_notif.put("to", "/topics/" + game_extra);
                    body_notif.put("content_available", true);
                    body_notif.put("priority", priority);
                    body_notif.put("data", jsonData);

                    responseOrError = apiClient.addRequest_synchronous_custom(1, address, body_notif.toString(), NotifResponse.class, headers, null);

                    String subj = "NotfSent:" + String.valueOf(jsonData);
                    // A reply without a body makes getResponse() null and throws here. The catch
                    // below only logs it, and the task still returns "UPDATED".
                    TextUtil.saveLogUpdateLottery(subj, "Notif sent:"+responseOrError.getResponse().getMessage_id());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.logServer(e.getMessage());
                }
                return "UPDATED";
            }
        });
        executor.execute(myFutureTask);

        return;

    }
    /**
     * Downloads new draw results for one game, merges them and saves them, at most once per window
     * per game. The window is ONE_MIN_MS for a full update and THIRTY_MIN_MS plus 1000 ms
     * otherwise, measured from the "time"+extraData pref. Inside the window the listener gets
     * ResponseOrError(null, null) without a download. Otherwise the listener gets the list of new
     * results, or a null value on failure.
     */
    public void getGamesDataDrive(final GameSettings gameSetting, final boolean isFullUpdate, final Listeners.OnDataReceived onDataReceived) {
        if (MainApplication.isNetworkAvailable().length() > 0){
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(null);
            }
            return;
        }

        final long latestDataTime = PrefUtils.loadFromPrefsLong("time" + gameSetting.getExtraData(), 0L);

        final long timeCompare = System.currentTimeMillis() - (isFullUpdate?(TimeUtil.ONE_MIN_MS):(TimeUtil.THIRTY_MIN_MS + 1000L));
        Logs.logE("time left:"+TimeUtil.getTimeFromMilsec(latestDataTime - timeCompare) );
        // Skips when the last successful stamp is newer than now minus the window. For example, a
        // stamp of 0 (never fetched) is never newer, so the first call always proceeds.
        if(latestDataTime > timeCompare ){
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(new ResponseOrError<>(null,null));
            }
            if (MainApplication.isDebug()) {
                Logs.logE("we checked in last: " + TimeUtil.getTimeFromMilsec(timeCompare) + " the game:" + gameSetting.getGameName()
                        + " - " + gameSetting.getCountry());
            }
            return;
        }

        // Set only after saveAllToDb returns, so the finally block stamps the time only for a
        // fully successful run. A failure keeps the old stamp and the next call retries at once.
        final AtomicBoolean isSuccess = new AtomicBoolean();
        isSuccess.set(false);
        new SimpleServerRequestTask(null) {
            protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(responseOrError);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected ResponseOrError<?> doInBackground() {
                ArrayList<GamesResultsNY> gamesResultsNYList;
                try {
                    gamesResultsNYList = new ArrayList<>();
                    // Results for this game from the "results" remote-config entry, or null. They
                    // are used as is for a non-full update.
                    GameDrive[] results =getResultsFromConfig(gameSetting);
                    if(isFullUpdate){
                        try {
                            ServerAPIClient apiClient = new ServerAPIClient();
                            ResponseOrError<GameDrive[]> responseOrError;
                            Map<String, String> headers = new HashMap<>();
                            String address = (gameSetting.getWebAddress().contains("http")?"":BEGIN_ADDRESS) + gameSetting.getWebAddress();
                            // The early return already covers latestDataTime > timeCompare, so
                            // config results are kept here only when the stamp equals timeCompare
                            // exactly. In every other case the server array is downloaded and
                            // replaces them.
                            if(results != null && latestDataTime >= timeCompare){
                                Logs.logMsg("the results from cfg.");
                            }else{
                                UtilityFn.logMsg("address:" + address);
                                responseOrError = apiClient.addRequest_synchronous_custom(0, address, "", GameDrive[].class, headers, null);
                                if (MainApplication.isDebug() && responseOrError.getResponse() != null && responseOrError.getResponse().length > 0) {
                                    GameDrive gameDrive = responseOrError.getResponse()[0];

                                    // Debug builds also record the date of the first downloaded
                                    // entry under extraData+"latest".
                                    PrefUtils.saveToPrefsLong(gameSetting.getExtraData() + "latest", TimeUtil.getLongFromStringDate(gameDrive.getDate()));
                                }

                                results = responseOrError.getResponse();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        GameDrive[] history = null;
                        if(isFullUpdate){
                            history = getHistoryDrive(gameSetting);
                        }
                        // A full update also adds the history file. getGamesRSS may return null,
                        // which getGamesHistory accepts.
                        gamesResultsNYList = getGamesHistory(gameSetting, isFullUpdate, results, getGamesRSS(gameSetting), history);
                    }else{
                        gamesResultsNYList = getGamesHistory(gameSetting, isFullUpdate, results, getGamesRSS(gameSetting), null);
                    }
                    // Runs even for an empty list. saveAllToDb then writes nothing and triggers
                    // none of its follow-up actions.
                    saveAllToDb(gamesResultsNYList, gameSetting);

                    isSuccess.set(true);

                    return new ResponseOrError<>(gamesResultsNYList,null);

                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.logServer("ERROR for GAME:"+gameSetting.getGameName()+"\n" + e.getMessage());
                    Logs.pushClickedEvents("GMdrUpd", "Error", "UPDATING"+gameSetting.getExtraData(), e.getMessage());
                    TextUtil.saveLogUpdateLottery("Error", gameSetting.getExtraData() + e.getMessage());
                    return new ResponseOrError<>(null,null);
                }finally {
                    if(isSuccess.get()) {
                        PrefUtils.saveToPrefsLong("time" + gameSetting.getExtraData(), System.currentTimeMillis());
                    }
                }
            }

            @Override
            protected void errorAction(ResponseOrError<?> responseOrError){
                Logs.logServer("error download gameUpdate:"+responseOrError);
                if(onDataReceived != null){
                    onDataReceived.onInfoUpdated(new ResponseOrError<>(null,null));
                }
            }
        }.execute();
    }


    /**
     * Removes draws listed as deleted from the DB. A "deleted" list in remote config is applied at
     * once and returned to the listener without a request, even when that list is empty. Otherwise
     * the list is downloaded from a fixed key, and LAST_CHECK_DEL is stamped only when it is
     * non-empty.
     */
    public void checkDeletedGames(final Listeners.OnDataReceived onDataReceived) {
        if (MainApplication.isNetworkAvailable().length() > 0){
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(null);
            }
            return;
        }


        GameDrive[] deletedGames = getDelGamesFromConfig();
        if(deletedGames != null){
            updateDeletedGames(deletedGames);
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(new ResponseOrError<>(deletedGames,null));
            }
            Logs.logMsg("didn't call the server for Deleted Games!");
            return;
        }

        final StringBuilder body = new StringBuilder();
        new SimpleServerRequestTask(null) {
            String key = "vpLiv1";


            protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(responseOrError);
                }
            }

            @Override
            protected ResponseOrError<?> doInBackground() {
                try {
                    ServerAPIClient apiClient = new ServerAPIClient();
                    ResponseOrError<GameDrive[]> responseOrError;
                    Map<String, String> headers = new HashMap<>();
                    String address = BEGIN_ADDRESS + key;
                    UtilityFn.logMsg("address:" + address);

                    responseOrError = apiClient.addRequest_synchronous_custom(0, address, body.toString(), GameDrive[].class, headers, null);

                    boolean success = responseOrError.getResponse() != null && responseOrError.getResponse().length > 0 ;

                    if(success) {
                        GameDrive[] deletedGames = responseOrError.getResponse();
                        updateDeletedGames(deletedGames);
                        PrefUtils.saveToPrefsLong("LAST_CHECK_DEL", System.currentTimeMillis());
                    }

                    if (MainApplication.isDebug()) {
                        // The debug log reads the date of the last array element.
                        UtilityFn.logMsg("results size:" + (success?responseOrError.getResponse().length:" ") + " latest date: " + (success?responseOrError.getResponse()[responseOrError.getResponse().length - 1].getDate():"null"));
                    }

                    return responseOrError;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.logServer(e.getMessage());
                    Logs.pushClickedEvents("GMdelChk", "Error", "UPDATE_DEL_" + key, e.getMessage());
                }
                return new ResponseOrError<>(null,null);
            }

            @Override
            protected void errorAction(ResponseOrError<?> responseOrError){
                Logs.logServer("error download gameUpdate:"+responseOrError);
                if(onDataReceived != null){
                    onDataReceived.onInfoUpdated(new ResponseOrError<>(null,null));
                }
            }
        }.execute();
    }

    /**
     * Updates jackpot amounts and dates on stored game settings. Arrays from the "settings"
     * remote-config key are used directly and returned. Otherwise a download is made at most once
     * per ONE_MIN_MS. The jackpot address comes from a freshly downloaded settings file, falling
     * back to a fixed key.
     */
    public static void checkJackpotsGames(final Listeners.OnDataReceived onDataReceived) {
        if (MainApplication.isNetworkAvailable().length() > 0){
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(null);
            }
            return;
        }

        GameSettings[] gameSettings = getSetsFromConfig();
        if(gameSettings != null){
            // The same "settings" entry that updateSettings loads as game settings also serves
            // here as the jackpot list.
            updateJackpotSetsGames(gameSettings);
            PrefUtils.saveToPrefsLong("LAST_CHECK_JACKPOT", System.currentTimeMillis());
            Logs.logMsg("didn't call the server to get Jackpots!");
            if (onDataReceived != null) {
                onDataReceived.onInfoUpdated(new ResponseOrError<>(gameSettings,null));
            }
            return;
        }

        // The default is 0, so when LAST_CHECK_JACKPOT was never stored the check runs. Returns
        // within a minute of the last check also skip the callback.
        long lastJackpotCheckTime = PrefUtils.loadFromPrefsLong("LAST_CHECK_JACKPOT", 0L);
        if(lastJackpotCheckTime > System.currentTimeMillis() - TimeUtil.ONE_MIN_MS ){
            Logs.logMsg("JACKPOT: too soon to check the jackpot again!!!!!!");
            return;
        }

        final StringBuilder body = new StringBuilder();
        new SimpleServerRequestTask(null) {
            String key = "wFoJEJ";

            protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(responseOrError);
                }
            }

            @Override
            protected ResponseOrError<?> doInBackground() {
                try {
                    ServerAPIClient apiClient = new ServerAPIClient();
                    ResponseOrError<GameSettings[]> responseOrError;
                    Map<String, String> headers = new HashMap<>();

                    // A second request per check: the settings file is fetched only to read its
                    // jackpot address, which may be a full URL or a key for BEGIN_ADDRESS.
                    ResponseOrError<AppSettings> appSettingsResponseOrError = apiClient.addRequest_synchronous_custom(0, MainApplication.isDebug()?VERSION_ADDRESS:(BEGIN_ADDRESS + MainApplication.getAppContext().getString(R.string.ver_file)), body.toString(), AppSettings.class, headers, null);
                    String address = BEGIN_ADDRESS + key;
                    if(appSettingsResponseOrError != null && appSettingsResponseOrError.getResponse() != null && appSettingsResponseOrError.getResponse().getJackpot() != null && appSettingsResponseOrError.getResponse().getJackpot().length() > 0) {
                        address = ((appSettingsResponseOrError.getResponse().getJackpot().contains("http"))?"":BEGIN_ADDRESS) + appSettingsResponseOrError.getResponse().getJackpot();
                    }

                    UtilityFn.logMsg("address:" + address);

                    responseOrError = apiClient.addRequest_synchronous_custom(0, address, body.toString(), GameSettings[].class, headers, null);

                    // LAST_CHECK_JACKPOT is stamped only when the download returned entries, so an
                    // empty reply allows another try after the one-minute gate.
                    boolean success = responseOrError.getResponse() != null && responseOrError.getResponse().length > 0 ;

                    if(success) {
                        GameSettings[]  gameSettings = responseOrError.getResponse();
                        updateJackpotSetsGames(gameSettings);
                        PrefUtils.saveToPrefsLong("LAST_CHECK_JACKPOT", System.currentTimeMillis());
                    }

                    if (MainApplication.isDebug()) {
                        UtilityFn.logMsg("JACKPOTS size:" + (success?responseOrError.getResponse().length:" 0"));
                    }

                    return responseOrError;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.logServer(e.getMessage());
                    Logs.pushClickedEvents("ChkJkpGM", "Error", "UPDATE_JACKPOT_" + key, e.getMessage());
                }
                return new ResponseOrError<>(null,null);
            }

            @Override
            protected void errorAction(ResponseOrError<?> responseOrError){
                Logs.logServer("error download gameUpdate:"+responseOrError);
                if(onDataReceived != null){
                    onDataReceived.onInfoUpdated(new ResponseOrError<>(null,null));
                }
            }
        }.execute();
    }

    /**
     * Collects RSS results for a game. Returns an empty list when there is no RSS id or the id
     * contains "Parse", and returns null when there is no link or anything throws. A "|" in the
     * link means several feeds: ids, links and names are split and paired by index, up to the
     * shortest list. For example ids "a|b", links "x|y|z" and names "n1|n2" fetch two feeds.
     */
    private ArrayList<GamesResultsNY> getGamesRSS(GameSettings gameSetting) {

        ArrayList<GamesResultsNY> gamesRSS = new ArrayList<>();
        try {
            if (gameSetting.getRssId() == null || gameSetting.getRssId().contains("Parse"))
                return gamesRSS;
            if (gameSetting.getRssLink() == null || gameSetting.getRssLink().length() <= 0
                    || !gameSetting.getExtraData().equals(gameSetting.getExtraData())) {
                return null;
            }

            if(gameSetting.getRssLink().contains("|")){
                String[] idS = gameSetting.getRssId().split("\\|");
                RssStructure rssStructure;
                String[] links = gameSetting.getRssLink().split("\\|");
                String[] namesRss = gameSetting.getRssName().split("\\|");
                int len = Math.min(idS.length, namesRss.length);
                if(len > links.length){
                    len = links.length;
                }
                for (int x=0; x < len; x++){
                    rssStructure = getStructure(idS[x]);
                    // gameSetting is changed before each fetchXML call, so after the loop it keeps
                    // the last feed's structure and name.
                    gameSetting.setStructure(rssStructure);
                    gameSetting.setRssNameById(namesRss[x]);
                    LottoXML lottoXML = new LottoXML(links[x]);
                    gamesRSS.addAll(lottoXML.fetchXML(gameSetting));
                }
            }else {
                RssStructure rssStructure = getStructure(gameSetting.getRssId());
                gameSetting.setStructure(rssStructure);
                LottoXML lottoXML = new LottoXML(gameSetting.getRssLink());
                gamesRSS.addAll(lottoXML.fetchXML(gameSetting));
            }
        }catch (Exception e){
            e.printStackTrace();
            Logs.logException(e);
            gamesRSS =  null;
        }

        return gamesRSS;
    }

    /**
     * Memoized lookup of the RSS structure for an id. A remote-config list is used only when it
     * has more than one entry, and then the result is returned without any request even if the id
     * is missing. Otherwise the whole structure list is downloaded from the feed address in the
     * settings, or from a fixed key, and cached. Returns null for an unknown id.
     */
    public RssStructure getStructure(String id){
        if(structure.containsKey(id))
            return structure.get(id);
        RssDetails[] rssDetails = getStructureFromConfig();
        if(rssDetails != null && rssDetails.length > 1){
            for (RssDetails item: rssDetails) {
                structure.put(item.getId(), item.getStructure());
            }
            Logs.logMsg("didn't call the server to get Structure!");
            return structure.containsKey(id)?structure.get(id):null;
        }
        AppSettings appSettings = getVersionFromConfig();
        String address;
        ServerAPIClient apiClient = new ServerAPIClient();
        address = BEGIN_ADDRESS + "dXwPYv";

        // With no settings in remote config or prefs, the settings file is downloaded only to read
        // its feed address. A missing or empty feed keeps the fixed-key address.
        if(appSettings == null) {
            Map<String, String> headers = new HashMap<>();
            ResponseOrError<AppSettings> responseOrError = apiClient.addRequest_synchronous_custom(0,MainApplication.isDebug()? VERSION_ADDRESS :(BEGIN_ADDRESS + MainApplication.getAppContext().getString(R.string.ver_file)), "", AppSettings.class, headers, null);
            if (responseOrError != null && responseOrError.getResponse() != null &&
                    responseOrError.getResponse().getFeed() != null && responseOrError.getResponse().getFeed().length()>0) {
                address = (responseOrError.getResponse().getFeed().contains("http")?"":BEGIN_ADDRESS) + responseOrError.getResponse().getFeed();
            }
        }else {
            address = (appSettings.getFeed().contains("http")?"":BEGIN_ADDRESS) + appSettings.getFeed();
        }
        ResponseOrError<RssDetails[]> rssDetailsResponseOrError = apiClient.addRequest_synchronous_custom(0, address, "", RssDetails[].class, new HashMap<String, String>(), null);
        // An invalid reply leaves the cache as it was, so the lookup below may return null.
        if (rssDetailsResponseOrError.isValid()) {
            rssDetails = rssDetailsResponseOrError.getResponse();
            for (RssDetails item: rssDetails) {
                structure.put(item.getId(), item.getStructure());
            }
        }

        return structure.containsKey(id)?structure.get(id):null;
    }

    /**
     * Downloads the full draw history for a game from getHistory(), a full URL or a key. It
     * returns the array when the reply is valid and null when it is not. After a successful
     * download it writes an empty string under "true"+extraData. Only after an exception does it
     * fall back to JSON stored under that key, parsed only when non-empty.
     */
    public static GameDrive[] getHistoryDrive(GameSettings gameSetting){
        try {
            ResponseOrError<GameDrive[]> responseOrError;
            final StringBuilder body = new StringBuilder();
            Map<String, String> headers = new HashMap<>();
            ServerAPIClient apiClient = new ServerAPIClient();
            responseOrError = apiClient.addRequest_synchronous_custom(0, (gameSetting.getHistory().contains("http")?"":BEGIN_ADDRESS) + gameSetting.getHistory(), body.toString(), GameDrive[].class, headers, null);
            if(responseOrError.isValid()) {
                PrefUtils.saveToPrefs("true" + gameSetting.getExtraData(), "");
                return responseOrError.getResponse();
            }else{
                return null;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        GameDrive[] hist = null;
        Gson gson = new Gson();
        String json = PrefUtils.loadFromPrefs("true"+gameSetting.getExtraData(),"");
        if(!TextUtils.isEmpty(json)) {
            hist = gson.fromJson(json, GameDrive[].class);
        }
        return hist;
    }

    /**
     * Merges the server, RSS and history results into the list of draws not yet stored for this
     * game, keeping only draws with winning numbers. An empty list comes back when all three
     * sources are empty or nothing new remains. With a history update, history draws are added too
     * and the game's stats flag is cleared.
     */
    public static ArrayList<GamesResultsNY> getGamesHistory(GameSettings gameSetting, final boolean isFullUpdate, GameDrive[] resultsFromServer, ArrayList<GamesResultsNY> resultsRSS, GameDrive[] historyFromServer) {

        if ((resultsFromServer == null || resultsFromServer.length < 1) && (resultsRSS == null || resultsRSS.size() < 1) && (historyFromServer == null || historyFromServer.length < 1) ) {
            Logs.logMsg("******* NOTHING TO UPDATE ******* GAME:" + gameSetting.getGameName());
            return new ArrayList<>();
        }
        // Games the user has selected always count as having space; other games depend on
        // FileUtil.hasSpace().
        boolean isSpace = gameSetting.isUseByUser() || FileUtil.hasSpace();
        Logs.logMsg("isSpace:"+isSpace);
        // A non-full update reads history only when there is space and the game has both history
        // and stats. After one such pass, hasStats is cleared below, so later non-full calls skip
        // history.
        boolean isHistoryUpdate = isFullUpdate || (isSpace && gameSetting.hasHistory() && gameSetting.hasStats());
        Long oldestDate = null ;
        // oldestDate bounds the DB read for non-history updates: one MONTH_MS before the last
        // server entry, lowered to one MONTH_MS before any earlier RSS draw. For example, a last
        // server draw on 10 March gives 10 February, and an RSS draw on 1 February then lowers it
        // to 1 January.
        if(resultsFromServer !=null && resultsFromServer.length>0) { // oldest GameServer Result
            oldestDate = UtilityFn.getDate_Long(resultsFromServer[(resultsFromServer.length - 1)].getDate()) - TimeUtil.MONTH_MS;
        }
        if(resultsRSS != null && resultsRSS.size()>0) { // oldest RSS Result
            if(oldestDate == null) {
                oldestDate = resultsRSS.get(0).getDrawDateLong() - TimeUtil.MONTH_MS; // in case the 1st is the oldest
            }
            for (GamesResultsNY resultNY: resultsRSS) {
                if(resultNY.getDrawDateLong() != null && oldestDate > resultNY.getDrawDateLong()) {
                    oldestDate = resultNY.getDrawDateLong() - TimeUtil.MONTH_MS;
                }
            }
        }
        // A history update loads every stored draw (a null date); otherwise only stored draws from
        // oldestDate on. The keys are used to skip draws already saved.
        HashMap<String, GamesResultsNY> gamesSavedMap = DbOpenHelper.getGamesResultsMap(gameSetting.getGameId(), isHistoryUpdate?null:oldestDate, true, null);

        // Get the new results from drive, doesn't update the old ones
        HashMap<String, GamesResultsNY> allNewNYResults = getBallsArray(gameSetting, resultsFromServer, gamesSavedMap);

        if(resultsRSS != null && resultsRSS.size() > 0) {
            // putAll lets an RSS draw replace a server draw with the same key.
            allNewNYResults.putAll(getBallsArray(gameSetting, resultsRSS, gamesSavedMap));
        }
        if(isHistoryUpdate) {
            try {
                if (historyFromServer != null && historyFromServer.length > 0) {
                    for (int x = 0; x < historyFromServer.length; x++) {
                        // History draws already stored, or already found in the server or RSS
                        // data, are skipped, so newer sources win on duplicate keys.
                        if (gamesSavedMap.containsKey(historyFromServer[x].getKey()) || allNewNYResults.containsKey(historyFromServer[x].getKey())) {
                            continue;
                        }
                        GamesResultsNY gamesResultsNY = new GamesResultsNY(historyFromServer[x]);
                        gamesResultsNY.setGame_name(gameSetting.getGameName());
                        if (gamesResultsNY.getDrawDateLong() == null)
                            gamesResultsNY.setDrawDateLong(TimeUtil.getLongFromStringDate(historyFromServer[x].getDate()));

                        gamesResultsNY.setSettingsId(gameSetting.getGameId());
                        // Draws dated more than DAY_MS past the current time are rejected and only
                        // logged; draws without a date are rejected too.
                        if(gamesResultsNY.getDrawDateLong() != null && gamesResultsNY.getDrawDateLong() < System.currentTimeMillis()+TimeUtil.DAY_MS) {
                            allNewNYResults.put(historyFromServer[x].getKey(), gamesResultsNY);
                        }else{
                            Logs.logMsg("WRONG date in history:"+gamesResultsNY);
                        }
                    }
                    gameSetting.setHasStats(false);
                    DbOpenHelper.updateGameSetsHasStats(gameSetting.getGameId(), false);
                    // The first history entry is treated as the newest. extraData+"latest" is only
                    // ever raised, never lowered.
                    GamesResultsNY gamesResultsNY = new GamesResultsNY(historyFromServer[0]);
                    if (gamesResultsNY.getDrawDateLong() == null) {
                        gamesResultsNY.setDrawDateLong(TimeUtil.getLongFromStringDate(historyFromServer[0].getDate()));
                    }
                    if(PrefUtils.loadFromPrefsLong(gameSetting.getExtraData() + "latest",0L) < gamesResultsNY.getDrawDateLong()){
                        PrefUtils.saveToPrefsLong(gameSetting.getExtraData() + "latest",gamesResultsNY.getDrawDateLong());
                    }
                }
            }catch (Exception e){
                Logs.logException(e);
                Logs.pushClickedEvents("GMhist", "Error", "DECODE_" + gameSetting.getExtraData(), e.getMessage());
                e.printStackTrace();
            }

        }else {
            Logs.logMsg("Nothing to update from history");
        }

        ArrayList<GamesResultsNY> listToSave = null;
        if(allNewNYResults.size() > 0) {
            listToSave = new ArrayList<>();
            for (String key : allNewNYResults.keySet()){
                // Draws with empty winning numbers are dropped here even though they were merged
                // above.
                if(!TextUtils.isEmpty(allNewNYResults.get(key).getWinning_numbers())) {
                    listToSave.add(allNewNYResults.get(key));
                }
            }
            UtilityFn.logMsg("allGames size"+(listToSave!=null? listToSave.size():"0" ));
            return listToSave;
        }else {
            return new ArrayList<>();
        }
    }

    /**
     * Turns server entries into new GamesResultsNY objects keyed by draw key. Entries already
     * saved or flagged deleted are skipped. Each new one gets the game name, settings id and a
     * date parsed from the string when missing. A draw dated more than DAY_MS ahead of now is
     * rejected, for example one two days ahead, while one twelve hours ahead is kept if DAY_MS is
     * a day. Duplicate keys keep the last entry.
     */
    public static HashMap<String,GamesResultsNY> getBallsArray(GameSettings gameSetting, GameDrive[] gameResults, HashMap<String,GamesResultsNY> gamesSavedMap){
        HashMap<String,GamesResultsNY> allNewNYResults = new HashMap<>();

        if(gameResults != null && gameResults.length > 0) {
            boolean added;
            // Get data from drive
            for (GameDrive drive : gameResults) {
                added = false;
                // For loop for all results
                if(gamesSavedMap.containsKey(drive.getKey())){
                    // we have it yet
                }else{
                    // Add it in the list to save data in DB. Update the main list.
                    if(!drive.isDeleted()) {
                        GamesResultsNY gamesResultsNY = new GamesResultsNY(drive);
                        gamesResultsNY.setGame_name(gameSetting.getGameName());
                        if (gamesResultsNY.getDrawDateLong() == null)
                            gamesResultsNY.setDrawDateLong(TimeUtil.getLongFromStringDate(drive.getDate()));
                        gamesResultsNY.setSettingsId(gameSetting.getGameId());
                        if(gamesResultsNY.getDrawDateLong() != null && gamesResultsNY.getDrawDateLong() < System.currentTimeMillis()+TimeUtil.DAY_MS) {
                            allNewNYResults.put(gamesResultsNY.getKey(),gamesResultsNY);
                        }else{
                            Logs.logMsg("WRONG date in drive update:"+gamesResultsNY);
                        }
                    }
                }
            }
        }
        return allNewNYResults;
    }

    /**
     * RSS counterpart of the server version. It changes the passed objects in place instead of
     * copying them. It also skips draws that match the ignore rules of the game's current
     * structure, which getGamesRSS last set on gameSetting.
     */
    public static HashMap<String,GamesResultsNY> getBallsArray(GameSettings gameSetting, ArrayList<GamesResultsNY> gamesResultsNYRSS, HashMap<String,GamesResultsNY> gamesSavedMap) {
        HashMap<String,GamesResultsNY> allNewRSSResults = new HashMap<>();

        // Monitor the difference between local results and rss update in the main list.
        if(gamesResultsNYRSS != null && gamesResultsNYRSS.size() > 0) {
            for (GamesResultsNY winner: gamesResultsNYRSS) {
                if(gamesSavedMap.containsKey(winner.getKey()) || (gameSetting.getStructure() != null && gameSetting.getStructure().getIgnore() != null && winner.hasIgnore(gameSetting.getStructure().getIgnore()))){
                    // we have it yet or it is ignored
                    continue;
                }
                // Add it in the list to save data in DB. Update the main list.
                winner.setGame_name(gameSetting.getGameName());
                if(winner.getDrawDateLong() == null)
                    winner.setDrawDateLong(TimeUtil.getLongFromStringDate(winner.getDraw_date()));
                winner.setSettingsId(gameSetting.getGameId());
                if(winner.getDrawDateLong() != null && winner.getDrawDateLong() < System.currentTimeMillis()+TimeUtil.DAY_MS) {
                    allNewRSSResults.put(winner.getKey(), winner);
                }else{
                    Logs.logMsg("WRONG date in drive update:"+winner);
                }
            }
        }
        return allNewRSSResults;
    }

    public static void updateDeletedGames(GameDrive[] deletedGames){
        if(deletedGames != null && deletedGames.length > 0) {

            // Delete the wrong ones from List and then the DB
            for (GameDrive deletedGame: deletedGames) {
                // Each listed draw is handed to the DB one by one; a null or empty array does
                // nothing.
                DbOpenHelper.delGameWrong(deletedGame);
            }
        }
    }
    /**
     * Copies jackpot amounts onto stored game settings. Only entries with both a jackpot and a
     * date are considered, and an entry is written only when its date is newer than the stored one
     * or nothing is stored. An exception on one entry is swallowed, printed only in debug builds,
     * and the loop goes on. The in-memory sets are reloaded at the end in every case.
     */
    public static void updateJackpotSetsGames(GameSettings[] jackpotSets){
        if(jackpotSets != null && jackpotSets.length > 0) {

            // Update the jackpot amount and date
            for (GameSettings jackpotSet: jackpotSets) {
                if(jackpotSet.getJackPot() != null && jackpotSet.getJackPot().length()>0 && jackpotSet.getJackPotDate() != null && jackpotSet.getJackPotDate().length()>0 ){
                    try {
                        GameSettings settings = DbOpenHelper.getGameSettingsByExtraFromDB(jackpotSet.getExtraData());
                        Long newDate = TimeUtil.getLongFromStringDate(jackpotSet.getJackPotDate());
                        boolean needsUpdate = (newDate != null && settings.getJackPotDateLong() == null) || (settings.getJackPotDateLong() < newDate);
                        if(needsUpdate) {
                            DbOpenHelper.setSettingsJackpot(jackpotSet.getExtraData(), jackpotSet.getJackPot(), TimeUtil.getLongFromStringDate(jackpotSet.getJackPotDate()));
                        }
                    }catch (Exception e){
                        if(MainApplication.isDebug())
                            e.printStackTrace();
                    }
                }
            }
        }
        MainApplication.getAllGamesSets(true);
    }

    /**
     * Writes new draws to the DB in batches and then triggers notices for the game. The list is
     * sorted ascending by draw date-and-time string; pairs where either string is null compare as
     * equal. Each draw is stamped with the current time in extra_data before its validity check.
     */
    public static void saveAllToDb(ArrayList<GamesResultsNY> list, GameSettings gameSetting) {
        SQLiteDatabase db = DbOpenHelper.DatabaseManager.getInstance().openDatabaseWR();
        String query = "";
        int listSize = 0;
        boolean startOfList = true;
        GamesResultsNY latestResult = null;
        if(list != null && list.size() > 0) {
            listSize = list.size();
            Collections.sort(list, new Comparator() {
                public int compare(Object o1, Object o2) {
                    String date_compare = ((GamesResultsNY) o2).getDrawCompareDateAndTime();
                    String date_compare1 = ((GamesResultsNY) o1).getDrawCompareDateAndTime();
                    if (date_compare1 != null && date_compare != null) {
                        return date_compare1.compareTo(date_compare);
                    }
                    return 0;
                }
            });
            Logs.logMsg("save in DB the history size: " + list.size());
            for (int x = 0; x < list.size(); x++) {
                list.get(x).setExtra_data(String.valueOf(System.currentTimeMillis())); // we mark the time of added to DB
                if(list.get(x).getDrawDateLong() == null)
                    list.get(x).setDrawDateLong(TimeUtil.getLongFromStringDate(list.get(x).getDraw_date()));
                if(list.get(x).isValidResult()) {
                    query = query + (!startOfList ? ", " : "") + list.get(x).getStringForDb();
                    startOfList = false;
                    // A batch is flushed after index 89, 179 and so on (remainder 89), and at the
                    // last index. For 200 valid draws the flushes happen at indexes 89, 179 and
                    // 199. When the last draw is invalid, the check after the loop flushes
                    // whatever is left.
                    if (x % 90 > 88 || x > list.size() - 2) {
                        DbOpenHelper.saveToDbGameFromServer(db, query);
                        query = "";
                        startOfList = true;
                    }
                    // latestResult is the valid draw with the greatest date; invalid draws never
                    // become it.
                    if (latestResult == null || latestResult.getDrawDateLong() < list.get(x).getDrawDateLong()) {
                        latestResult = list.get(x);
                    }
                }else{
                    Logs.logMsg("ERROR: not valid game data:"+list.get(x));
                }
            }
            if (!startOfList) {
                DbOpenHelper.saveToDbGameFromServer(db, query);
            }
        }
        // listSize counts every draw passed in, including ones rejected as invalid, so these
        // actions run whenever the list was non-empty.
        if(listSize > 0){
            // Notices go out only when new-result notifications are on globally or this game
            // receives updates.
            if(NotificationsUtil.isNotifyForNewResults() || gameSetting.getReceiveUpdates()) {
                if (MainApplication.isDebug()) {
                    String gameCountryName = gameSetting.getGameName() + "-" + gameSetting.getCountry();
                    String subj = gameCountryName + "-" + listSize;
                    TextUtil.saveLogUpdateLottery(subj, " UPDATED_DRAW");
                    // Debug builds keep a comma-separated list of updated games in LIST_OF_GAMES
                    // and log a repeat instead of adding it twice.
                    String listUpdatedAll = PrefUtils.loadFromPrefs("LIST_OF_GAMES", "");
                    if (!listUpdatedAll.contains(gameSetting.getExtraData())) {
                        listUpdatedAll = listUpdatedAll + (listUpdatedAll.length() > 0 ? "," : "") + gameSetting.getExtraData();
                        PrefUtils.saveToPrefs("LIST_OF_GAMES", listUpdatedAll);
                    } else {
                        String subj1 = gameSetting.getExtraData() + " is duplicate in the list";
                        TextUtil.saveLogUpdateLottery(subj1, " UPDATED_DRAW");
                    }
                    // sending notification if the latest draw is within the last 24 hours
                    if (latestResult.getDrawDateLong() > System.currentTimeMillis() - 24 * 60 * 60000) {
                        NotificationsUtil.sendNotifGameResultIfWasNotSent(gameSetting.getExtraData(), latestResult);
                    }
                    PrefUtils.saveToPrefsInt(gameSetting.getExtraData() + "UPDATED", listSize);
                }
                // In the foreground a broadcast limited to this app's package names the updated
                // game. In the background a text notification is shown, except within 5 * 60000 =
                // 300,000 ms after the installTime pref.
                if (DrawerFragmentActivity.isAppInForeground()) {
                    Logs.logE("App in FOREGROUND" + latestResult.toString());

                    Intent local = new Intent(DrawerFragmentActivity.ACTION_DRAWER).setPackage(MainApplication.getAppContext().getPackageName());
                    local.putExtra("GAME_UPDATEd", gameSetting.getExtraData());
                    local.putExtra("Show", false);
                    local.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    MainApplication.getAppContext().sendBroadcast(local);
                } else {

                    if (System.currentTimeMillis() > PrefUtils.loadFromPrefsLong("installTime", 0L) + 5 * 60000) {
                        Logs.logE("App in BACKGROUND");
                        String text = String.format(MainApplication.getAppContext().getString(R.string.new_results_msg), gameSetting.getGameNameCountry())
                                + (latestResult != null ? "\n" + latestResult.getBallsDisplay() : "");
                        NotificationsUtil.createTextNotification(MainApplication.getAppContext(), null, MainApplication.getAppContext().getString(R.string.new_results), text, gameSetting);
                    } else {
                        Logs.logMsg("Notification not sent. Start time:" + TimeUtil.getDateTimeAsString(PrefUtils.loadFromPrefsLong("installTime",0L)));
                    }
                }
                // The match check receives the whole sorted list, not only the valid draws.
                ResultsThreadUtil.startCheckForBallsMatchThread(MainApplication.getAppContext(), gameSetting, list); // new Results Added!!!
            }
            Configuration config = MainApplication.getAppContext().getResources().getConfiguration();
            // The status suffix records receive-enabled and in-use as t or f, for example "_t_f".
            // The event value joins the locale and the count, such as "en_US_3".
            String status = "_"+(gameSetting.isReceiveEnabled()?"t":"f");
            status = status + "_"+(gameSetting.isUseByUser()?"t":"f");
            Logs.pushClickedEvents("SVgmDB", "GAME_UPDATEd_SRV", gameSetting.getExtraData()+status,config.locale.toString()+"_"+listSize);
            TimerChecker timerChecker = UpdateUtil.itNeedsUpdate(gameSetting);
            if(MainApplication.isDebug())
                Logs.logMsg(gameSetting.getExtraData() +" itNeedsUpdate: "+ (timerChecker == null?"nothing":timerChecker.toString()));
        }
    }

    /**
     * Refreshes the activity's remote-config cache with 300 as its argument, then loads game
     * settings through updateSettings, all in the background. No network check runs first, and a
     * null activity only skips the refresh.
     */
    public static void getGamesSetsDrive(final MyActivity myActivity, final Listeners.OnDataReceived onDataReceived) {
        try {
            new SimpleServerRequestTask(null) {
                protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(responseOrError);
                    }
                }

                @Override
                protected ResponseOrError<?> doInBackground() {
                    if (myActivity != null) {
                        myActivity.updateRemoteConfigCache(300L,null);
                    }else{
                        Logs.logMsg("activity is null.");
                    }
                    return updateSettings();
                }

                @Override
                protected void errorAction(ResponseOrError<?> responseOrError){
                    Logs.logServer("error download gameUpdate:"+responseOrError);
                    if(onDataReceived != null){
                        onDataReceived.onInfoUpdated(new ResponseOrError<>(null,null));
                    }
                }
            }.execute();
        }catch (Exception e){
            e.printStackTrace();
            Logs.pushClickedEvents("GMsetDr", "Error", "UPDATING_GameSettingsFile", e.getMessage());
            Logs.logException(e);
        }
    }
    /**
     * Reads the "settings" remote-config key as a GameSettings array. A value that does not start
     * with "[" is wrapped, so a single object "{...}" parses as a one-element array. Returns null
     * when the key is absent, the array is empty, or parsing throws.
     */
    public static GameSettings[] getSetsFromConfig(){
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            Map<String, FirebaseRemoteConfigValue> map = remoteConfig.getAll();

            if(map.containsKey("settings")) {
                Logs.logMsg("key:" + "settings" + " length:" + map.get("settings").asString().length() + " STR:" + map.get("settings").asString().trim().substring(0, Math.min(map.get("settings").asString().length(), 250)));
                Gson gson = new Gson();
                String json = map.get("settings").asString();
                if(!TextUtils.isEmpty(json) && !json.trim().startsWith("[")){
                    json = "["+json+"]";
                    Logs.logMsg("updated the string:"+json);
                }
                GameSettings[] gameSettings = gson.fromJson(json, GameSettings[].class);
                if (gameSettings != null && gameSettings.length > 0) {
                    Logs.logMsg("gameSettings list size: " + gameSettings.length);

                    return  gameSettings;
                }else{
                    Logs.logMsg("gameSettings is EMPTY!");
                }
            }else {
                Logs.logMsg("Has no key: " + "settings");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the "countries" key. A missing key returns the list from
     * UtilityFn.getGamesByCountry(). An empty array or a parse failure returns null.
     */
    public static LottoByCountry[] getLottoByCountryFromConfig(){
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            Map<String, FirebaseRemoteConfigValue> map = remoteConfig.getAll();

            if(!map.containsKey("countries")){
                Logs.logMsg("Has no key: " + "countries");
                return UtilityFn.getGamesByCountry();
            }

            Logs.logMsg("key:" + "countries" + " length:"  + map.get("countries").asString().trim().length() + " STR:" + map.get("countries").asString().substring(0, Math.min(map.get("countries").asString().trim().length(), 250)));
            Gson gson = new Gson();
            String json = map.get("countries").asString().trim();
            LottoByCountry[] lottoByCountries = gson.fromJson(json, LottoByCountry[].class);
            if(lottoByCountries != null && lottoByCountries.length > 0){
                Logs.logMsg("Lotto By Country list size: " + lottoByCountries.length);
                return lottoByCountries;
            }else{
                Logs.logMsg("Lotto By Countries is EMPTY!");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Starts from the JSON saved under the "version" pref. When remote config has the key, its
     * value replaces it and is saved again, so the last seen config survives later sessions
     * without it. Gson yields null for empty input, which makes the method return null.
     */
    private static AppSettings getVersionFromConfig(){

        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            Map<String, FirebaseRemoteConfigValue> map = remoteConfig.getAll();

            String json = "";
            json = PrefUtils.loadFromPrefs("version", "");
            if(map.containsKey("version")) {
                Logs.logMsg("key:" + "version" + " length:" + map.get("version").asString().trim().length() + " STR:" + map.get("version").asString().substring(0, Math.min(map.get("version").asString().trim().length(), 250)));
                json = map.get("version").asString().trim();
                PrefUtils.saveToPrefs("version", json);
            }else {
                Logs.logMsg("Take the saved one. Has no key: " + "version");
            }

            Gson gson = new Gson();
            AppSettings appSettings = gson.fromJson(json, AppSettings.class);
            if(appSettings != null){
                Logs.logMsg("appSettings Version list size: " + appSettings);
                return appSettings;
            }else{
                Logs.logMsg("appSettings Version is EMPTY!");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static GameDrive[] getResultsFromConfig(GameSettings gameSettings){
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // fetch only starts a background download and does not activate it, so getAll in this
            // same call still returns the values that were active before.
            remoteConfig.fetch(30L);
            Map<String, FirebaseRemoteConfigValue> map = remoteConfig.getAll();

            if(map.containsKey("results")) {
                try {
                    Logs.logMsg("key:" + "results" + " length:" + map.get("results").asString().trim().length() + " STR:" + map.get("results").asString().substring(0, Math.min(map.get("results").asString().trim().length(), 250)));
                    Gson gson = new Gson();
                    String json = map.get("results").asString();
                    // The "results" value is an object keyed by each game's extra data, each key
                    // holding an array of draws; braces are added when missing. A game without a
                    // key throws inside the inner try, and the method returns null.
                    if(!json.trim().startsWith("{")){
                        json = "{"+json.trim()+"}";
                        Logs.logMsg("updated the string:"+json);
                    }
                    JSONObject jsonObject = new JSONObject(json);
                    String jsonStr = jsonObject.get(gameSettings.getExtraData()).toString();
                    GameDrive[] gameDrives = gson.fromJson(jsonStr.trim(), GameDrive[].class);
                    if (gameDrives != null) {
                        Logs.logMsg("gameDrives list size: " + gameDrives.length);
                        Logs.logMsg("gameDrive: " + gameDrives[gameDrives.length - 1].toString());
                        return  gameDrives;
                    } else {
                        Logs.logMsg("appSettings is EMPTY!");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                Logs.logMsg("Has no key: " + "results");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the "deleted" key as a draw array. An empty array is returned as is, not null, which
     * makes checkDeletedGames skip its download.
     */
    public static GameDrive[] getDelGamesFromConfig(){
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            Map<String, FirebaseRemoteConfigValue> map = remoteConfig.getAll();

            if(map.containsKey("deleted")) {
                try {
                    Logs.logMsg("key:" + "deleted" + " length:" + map.get("deleted").asString().trim().length() + " STR:" + map.get("deleted").asString().substring(0, Math.min(map.get("deleted").asString().trim().length(), 250)));
                    Gson gson = new Gson();
                    String json = map.get("deleted").asString().trim();

                    GameDrive[] gameDrives = gson.fromJson(json, GameDrive[].class);
                    if (gameDrives != null) {
                        Logs.logMsg("del Games list size: " + gameDrives);
                        return  gameDrives;
                    } else {
                        Logs.logMsg("del Games is EMPTY!");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                Logs.logMsg("Has del Games no key:  " + "deleted");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the "structure" key as an RssDetails array. An empty array is returned as is, and
     * getStructure then goes to the network because it needs more than one entry.
     */
    public static RssDetails[] getStructureFromConfig(){

        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            Map<String, FirebaseRemoteConfigValue> map = remoteConfig.getAll();

            if(map.containsKey("structure")) {
                Logs.logMsg("key:" + "structure" + " length:" + map.get("structure").asString().trim().length() + " STR:" + map.get("structure").asString().substring(0, Math.min(map.get("structure").asString().trim().length(), 250)));
                Gson gson = new Gson();
                String json = map.get("structure").asString().trim();

                RssDetails[] rssDetails = gson.fromJson(json, RssDetails[].class);
                if(rssDetails != null){
                    Logs.logMsg("structure Version list size: " + rssDetails.length);
                    return rssDetails;
                }else{
                    Logs.logMsg("structure Version is EMPTY!");
                }
            }else {
                Logs.logMsg("Has no key: " + "structure");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads game settings into the DB. Remote config is used first. Failing that, when online, the
     * settings file is downloaded, with a filter that stores the raw text under GAME_SETTINGS when
     * it looks like a settings list. A non-empty download is saved to the DB and stamped in
     * GAME_SETTINGS_LAST_TIME. Offline, an empty download or an exception instead fills the DB
     * from the bundled text and returns those sets.
     */
    public static ResponseOrError<?> updateSettings(){

        GameSettings[] gameSettings = getSetsFromConfig();
        if(gameSettings != null && gameSettings.length>0){
            UtilityFn.saveToDbSettings(gameSettings);
            Logs.logMsg("didn't call the server to get the gameSettings.");
            return new ResponseOrError<>(gameSettings, null);

        }
        try {

            // Call Server for the settings.
            ServerAPIClient apiClient = new ServerAPIClient();
            ServerAPIClient.JsonStreamFilter filter = new ServerAPIClient.JsonStreamFilter() {
                @Override
                public String applyFilterSuccessData(String streamReaded) {
                    if (UtilityFn.isGameSettingsList(streamReaded))
                        PrefUtils.saveToPrefs("GAME_SETTINGS", streamReaded);

                    return streamReaded;
                }
            };
            apiClient.setJsonStreamFilter(filter);

            ResponseOrError<GameSettings[]> responseOrError;
            if (MainApplication.isNetworkAvailable().length() < 1) {
                Map<String, String> headers = new HashMap<>();
                // Debug builds read a fixed key; release builds use the settings_file string
                // resource appended to BEGIN_ADDRESS.
                String address = BEGIN_ADDRESS + (MainApplication.isDebug()? "vf2AI4" : MainApplication.getAppContext().getResources().getString(R.string.settings_file));
                Logs.logE("Address Settings Games" + address);

                responseOrError = apiClient.addRequest_synchronous_custom(0, address, "", GameSettings[].class, headers, null);

                boolean success = responseOrError != null && responseOrError.getResponse() != null && responseOrError.getResponse().length > 0;

                UtilityFn.logMsg("results size:" + (success ? responseOrError.getResponse().length : " 0"));
                if (success) {
                    UtilityFn.saveToDbSettings(responseOrError.getResponse());

                    PrefUtils.saveToPrefsLong("GAME_SETTINGS_LAST_TIME", System.currentTimeMillis());

                }else {
                    UtilityFn.getGamesSettingsFromTextAndPopulateDb(MainApplication.getAppContext().getResources());
                    return new ResponseOrError<>(MainApplication.getAllGamesSets(false), null);
                }
            }else {
                UtilityFn.getGamesSettingsFromTextAndPopulateDb(MainApplication.getAppContext().getResources());
                return new ResponseOrError<>(MainApplication.getAllGamesSets(false), null);
            }
        }catch (Exception e) {
            // go to database or text file
            e.printStackTrace();
            Logs.logMsg("error getting settings:" + e.getMessage());
            UtilityFn.getGamesSettingsFromTextAndPopulateDb(MainApplication.getAppContext().getResources());
            return new ResponseOrError<>(UtilityFn.getGamesSettingsFromText(), null);
        }

        return null;
    }

    /**
     * Downloads the app settings file. A filter keeps the raw JSON object under APP_SETTINGS.
     * Returns the client's response, or null when an exception is thrown.
     */
    public static ResponseOrError<AppSettings> updateAppSettings(){

        try {

            // Call Server for the settings.
            ServerAPIClient apiClient = new ServerAPIClient();
            ServerAPIClient.JsonStreamFilter filter = new ServerAPIClient.JsonStreamFilter() {
                @Override
                public String applyFilterSuccessData(String streamReaded) {
                    if (UtilityFn.isJsonObj(streamReaded))
                        PrefUtils.saveToPrefs("APP_SETTINGS", streamReaded);

                    return streamReaded;
                }
            };
            apiClient.setJsonStreamFilter(filter);

            ResponseOrError<AppSettings> responseOrError;
            Map<String, String> headers = new HashMap<>();
            String address = BEGIN_ADDRESS + (MainApplication.isDebug()?"s4Nl6g":MainApplication.getAppContext().getString(R.string.ver_file));
            responseOrError = apiClient.addRequest_synchronous_custom(0, address, "", AppSettings.class, headers, null);
            Logs.logMsg("AP_SETTS from server: "+ responseOrError.toString());
            // Stamped whether or not the reply is valid, so any attempt that does not throw counts
            // for the once-a-day gate in getAppSettings.
            PrefUtils.saveToPrefsLong("APP_SETTINGS_LAST_TIME", System.currentTimeMillis());
            return responseOrError;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns settings from remote config or the saved "version" pref, falling back to
     * UtilityFn.getAppSettingsPrefs(). Without config settings, when online and more than DAY_MS
     * since the last download, a refresh starts on its own thread. This call does not wait for it;
     * the default stamp of 1 makes a first run always refresh.
     */
    public static AppSettings getAppSettings() {
        AppSettings appSettings = getVersionFromConfig();
        long lastup = PrefUtils.loadFromPrefsLong("APP_SETTINGS_LAST_TIME", 1L);
        if(TextUtils.isEmpty(MainApplication.isNetworkAvailable()) && appSettings == null && lastup < System.currentTimeMillis()-TimeUtil.DAY_MS) { // once a day
                Executors.newSingleThreadExecutor().execute(new FutureTask<String>(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        try {
                            ResponseOrError<AppSettings> appSets = updateAppSettings();
                            if (appSets != null && appSets.isValid()){
                                Logs.logMsg("appSets:" + appSets.response);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return "UPDATE JACKPOTS!";
                    }
                }));
        }
        if(appSettings == null){
            appSettings = UtilityFn.getAppSettingsPrefs();
        }
        return appSettings;
    }
    /**
     * Downloads the news list from url, or from a fixed link when url is empty. On a valid reply
     * it stores a date-sorted list in MainApplication and a JSON copy in the NEWS_SAVED pref. The
     * listener receives the raw response, or null when offline.
     */
    public static void getNewsDrive(final String url, final Listeners.OnDataReceived onDataReceived) {
        try {
            if (MainApplication.isNetworkAvailable().length() > 0) {
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(null);
                }
                return;
            }
            new SimpleServerRequestTask(null) {
                protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(responseOrError);
                    }
                }

                @Override
                protected ResponseOrError<?> doInBackground() {
                    ServerAPIClient apiClient = new ServerAPIClient();
                    ResponseOrError<News[]> responseOrError;
                    Map<String, String> headers = new HashMap<>();
                    final String finalURL = TextUtils.isEmpty(url) ? "https://app-links.example/UVv4" : url;
                    Logs.logE("Address News:" + finalURL);

                    responseOrError = apiClient.addRequest_synchronous_custom(0, finalURL, "", News[].class, headers, null);

                    boolean success = responseOrError != null && responseOrError.getResponse() != null && responseOrError.getResponse().length > 0;

                    UtilityFn.logMsg("results size:" + (success ? responseOrError.getResponse().length : " 0"));

                    if (responseOrError != null && responseOrError.isValid()) {
                        ArrayList<News> allNews = new ArrayList<>();
                        String jsonNewsArray = "[";
                        for (News news : responseOrError.getResponse()) {
                            allNews.add(news);
                            Logs.logMsg("Add news:" + news.toString());
                            // The length stays under 2 only while the string is just "[", so the
                            // first item gets no separator and later ones get ",\n".
                            jsonNewsArray = jsonNewsArray + (jsonNewsArray.length() < 2 ? "" : ",\n") + news.toJson();
                        }
                        jsonNewsArray = jsonNewsArray + "]";
                        // Sorting compares the raw date strings with o2 before o1, so the newest
                        // comes first only when the strings sort chronologically. The saved JSON
                        // keeps the server's order.
                        Collections.sort(allNews, new Comparator() {
                            public int compare(Object o1, Object o2) {
                                String date_compare = ((News) o2).getDate();
                                String date_compare1 = ((News) o1).getDate();
                                if (date_compare1 != null && date_compare != null) {
                                    return date_compare.compareTo(date_compare1);
                                }
                                return 0;
                            }
                        });
                        MainApplication.setNews(allNews);
                        PrefUtils.saveToPrefs("NEWS_SAVED", jsonNewsArray);
                    }
                    return responseOrError;
                }

                @Override
                protected void errorAction(ResponseOrError<?> responseOrError) {
                    Logs.logServer("error download gameNews:" + responseOrError);
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(new ResponseOrError<>(null, null));
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
            Logs.pushClickedEvents("GMnewsDr", "Error", "UPDATING_NewsFile", e.getMessage());
            Logs.logException(e);
        }
    }

    /**
     * Loads the RSS structure for the game, then fetches its raw feed text through fetchGameURL
     * and returns that text, which is "" when the fetch fails.
     */
    public void getGamesSetsAddStructure(final GameSettings gameSettings, final Listeners.OnDataReceived onDataReceived) {
        try {
            if (MainApplication.isNetworkAvailable().length() > 0) {
                if (onDataReceived != null) {
                    onDataReceived.onInfoUpdated(null);
                }
                return;
            }
            new SimpleServerRequestTask(null) {
                protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(responseOrError);
                    }
                }

                @Override
                protected ResponseOrError<?> doInBackground() {
                    gameSettings.setStructure(getStructure(gameSettings.getRssId()));
                    String text = fetchGameURL(gameSettings);

                    return new ResponseOrError<>(text, null);
                }

                @Override
                protected void errorAction(ResponseOrError<?> responseOrError) {
                    Logs.logServer("error download gameUpdate:" + responseOrError);
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(new ResponseOrError<>(null, null));
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
            Logs.pushClickedEvents("GMstruct", "Error", "UPDATING_GameSettingsFile", e.getMessage());
            Logs.logException(e);
        }
    }

    public String fetchGameURL(GameSettings gameSettings){

        // For ids containing "Parse", the RSS name field holds the HTTP method; other feeds use
        // GET.
        String method = gameSettings.getRssId().contains("Parse") ? gameSettings.getRssName() : "GET";
        return fetchStringURL(gameSettings.getRssLink(), method);
    }

    /**
     * Returns the text at urlString, served from a cache file unless the file is missing or its
     * stamp is older than a third of THIRTY_MIN_MS. The file name swaps each non-alphanumeric
     * character for "_", so "a.b/c" becomes "a_b_c.txt", and the stamp pref is "XML_UPDATE_TIME"
     * plus that name. An empty method means GET. Any failure returns "", even when an older cached
     * copy exists.
     */
    public static String fetchStringURL(String urlString, String method){
        try {
            if(TextUtils.isEmpty(method)) {
                method = "GET";
            }
            String fileName = urlString.replaceAll("[^a-zA-Z0-9]","_")+".txt";
            long latestUpdateTime = PrefUtils.loadFromPrefsLong("XML_UPDATE_TIME"+fileName, 0L);
            File cacheFile = new File(MainApplication.getAppContext().getCacheDir(), fileName);
            if(!cacheFile.exists() || ((latestUpdateTime < System.currentTimeMillis()- TimeUtil.THIRTY_MIN_MS/3))) {

                URL url = new URL(urlString);
                Logs.logMsg("urlString:" + urlString);
                InputStream stream;
                // Both branches use a 10,000 ms read timeout and a 15,000 ms connect timeout; the
                // https check is made on the address string.
                if(urlString.startsWith("https")){
                    HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod(method);
                    conn.setDoInput(true);

                    // Starts the query
                    conn.connect();
                    stream = conn.getInputStream();
                }else {
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod(method);
                    conn.setDoInput(true);

                    // Starts the query
                    conn.connect();
                    stream = conn.getInputStream();
                }

                // The stamp is saved after the copy, so a download that throws before this point
                // leaves the old stamp and the next call tries again.
                copyInputStreamToFile(stream, cacheFile);

                PrefUtils.saveToPrefsLong("XML_UPDATE_TIME"+fileName, System.currentTimeMillis());

            }
            return readFileAsString(cacheFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            Logs.pushClickedEvents("GMftchStr", "Error", "UPDATING"+method+"|"+urlString, e.getMessage());
            return "";
        }catch (Throwable e){
            return "";
        }
    }
    /**
     * Reads the whole file into one array and decodes it as UTF-8. Files over Integer.MAX_VALUE
     * bytes are refused with an IOException, and the stream is closed in finally on every path.
     */
    public static String readFileAsString(String filePath) throws java.io.IOException{
        DataInputStream dis = new DataInputStream(new FileInputStream(filePath));
        try {
            long len = new File(filePath).length();
            if (len > Integer.MAX_VALUE) throw new IOException("File "+filePath+" too large, was "+len+" bytes.");
            byte[] bytes = new byte[(int) len];
            dis.readFully(bytes);
            return new String(bytes, "UTF-8");
        } finally {
            dis.close();
        }
    }


    /**
     * Downloads the help page for a language into the cache. With no language, the "defaultLimba"
     * pref is used, and "en" when that is unset. The address comes from the help files in the app
     * settings, or from a fixed link. getHelpFile handles its own failures, so the listener gets
     * "good" on the normal path.
     */
    public static void getHelpFilesDrive(final String language, final Listeners.OnDataReceived onDataReceived) {
        try {
            new SimpleServerRequestTask(null) {
                protected void processSuccessResponse(ResponseOrError<?> responseOrError) {
                    Logs.logMsg("response:" + responseOrError.response);
                    if (onDataReceived != null) {
                        onDataReceived.onInfoUpdated(new ResponseOrError<>("good", null));
                    }
                }

                @Override
                protected ResponseOrError<?> doInBackground() {
                    ServerAPIClient apiClient = new ServerAPIClient();
                    String lang = language == null || language.length() < 1? PrefUtils.loadFromPrefs("defaultLimba", "en") : language;
                    String languageAddress = getLanguageAddress(lang);
                    if(TextUtils.isEmpty(languageAddress)){
                        languageAddress = "https://app-links.example/xHsh";
                    }
                    getHelpFile(languageAddress, lang);
                    return new ResponseOrError<>("good", null);
                }

                @Override
                protected void errorAction(ResponseOrError<?> responseOrError){
                    if(onDataReceived!= null){
                        onDataReceived.onInfoUpdated(null);
                    }
                    Logs.pushClickedEvents("HplFlDrv", "Error", "UPDATING_HelpFiles", responseOrError.toString());
                }
            }.execute();
        }catch (Exception e){
            e.printStackTrace();
            Logs.pushClickedEvents("HplFlDrv", "Error", "UPDATING_GameSettingsFile", e.getMessage());
            Logs.logException(e);
        }
    }
    /**
     * Returns the URL of the help file whose language matches case-insensitively, or "" when none
     * does. The loop does not stop, so the last match wins. getAppSettings runs up to three times
     * here, and each run may start its background refresh.
     */
    public static String getLanguageAddress(String language){
        String languageAddress = "";
        HelpFile[] helpFiles = getAppSettings()!=null && getAppSettings().getHelpFiles() != null? getAppSettings().getHelpFiles():null;

        if(helpFiles != null ){
            for (HelpFile helpFile : helpFiles){
                Logs.logMsg("country_lng:"+helpFile.getLang()+ " language:"+ language);
                if( helpFile.getLang().equalsIgnoreCase(language)) {
                    languageAddress = helpFile.getUrl();
                }
            }
        }
        Logs.logE("Address Settings Games:" + languageAddress);
        return languageAddress;
    }
    /**
     * Refreshes the cached help_<LANG>.html when it is missing or its stamp is older than
     * ONE_MIN_MS. The connection is cast to HttpsURLConnection. Any failure, including a bad
     * address or that cast, writes the bundled asset for "help_" plus the language into the cache
     * file instead.
     */
    public static void getHelpFile(String languageAddress, String language) {
        String fileName = "help_" + language.toUpperCase() + ".html";
        long latestUpdateTime = PrefUtils.loadFromPrefsLong("XML_UPDATE_TIME" + fileName, 0L);
        File cacheFile = new File(MainApplication.getAppContext().getCacheDir(), fileName);

        try {
            if (!cacheFile.exists() || ((latestUpdateTime < System.currentTimeMillis() - TimeUtil.ONE_MIN_MS))) {

                URL url = new URL(languageAddress);
                Logs.logMsg("urlString:" + languageAddress);


                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);

                // Starts the query
                conn.connect();
                InputStream stream = conn.getInputStream();


                copyInputStreamToFile(stream, cacheFile);

                PrefUtils.saveToPrefsLong("XML_UPDATE_TIME" + fileName, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logs.pushClickedEvents("HplFlDwld", "Error", "Help", e.getMessage());
            // The asset id uses the language as given, while the cache file name upper-cases it.
            String json = UtilityFn.loadJSONFromAsset(MainApplication.getAppContext().getResources(), UtilityFn.getIdHelp("help_" + language));
            copyInputStreamToFile(json, cacheFile);
        }
    }

    /**
     * Overwrites the file (append false) in 1,024-byte chunks until read returns nothing more.
     * Errors are printed and swallowed, so callers cannot tell whether the copy finished.
     */
    private static void copyInputStreamToFile(InputStream in, File file) {
        try {
            OutputStream out = new FileOutputStream(file, false);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Overwrites the file with the string's bytes in the platform's default charset; errors are
     * printed and swallowed.
     */
    private static void copyInputStreamToFile(String json, File file) {
        try {
            OutputStream out = new FileOutputStream(file, false);
            out.write(json.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
