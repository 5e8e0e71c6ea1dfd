/*
 * Base activity that sets up shared services when created and keeps some of them current while it
 * runs. onCreate initializes Firebase, opens a Play Billing connection, subscribes to language,
 * country and global messaging topics, configures the AdColony, Unity Ads and Google Mobile Ads
 * SDKs, loads one interstitial, applies immersive mode and sets the remote config fetch interval.
 * onResume checks purchases and fetches remote config again. The static foreground flag and the
 * static last-created instance are shared by every subclass. SharedPreferences keys such as
 * installTime, CONFIG_UPDATE, COUNTRY_USER and FULL_SCREEN carry state between launches.
 */
package com.mitario.baseapp.drawer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.adcolony.sdk.AdColony;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.AppSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

/**
 * The common base class that all other activities should extend from <br>
 * <h2>Activity's The lifecycle</h2>:<br>
 * <b>In any case</b>:
 * onCreate -&gt; onStart -&gt; onResume   ...  onPause -&gt; onStop -&gt; onDestroy<br>
 * <b>If backgrounded</b>:
 * onSaveInstanceState() -&gt; onStop ...  onStart -&gt; onResume<br>
 */
public class MyActivity extends FragmentActivity {
    /**
     * Set in onCreate, so it holds whichever instance of any subclass was created most recently,
     * not necessarily the one on screen.
     */
    private static MyActivity mActivity;

    /**
     * Keep track of whether the application is in the foreground or not.
     */
    private static boolean appIsInForeground = false;

    /**
     * This allows members outside this class to know whether the app is in foreground
     * @return true if app is in foreground
     */
    public static boolean isAppInForeground() {
        // Every subclass shares the static flag, so this reports the state set by whichever
        // instance ran onResume or onPause last.
        return appIsInForeground;
    }


    /**
     * The tag to show the activity_state fragment
     */
    private static final String ACTIVITY_STATE_FRAGMENT = "activity_state";

    /**
     * Holds one loaded interstitial. It is null before loading, after a failed load and after the
     * ad is dismissed. That null value is what lets loadInterstitial request a new ad.
     */
    private AdManagerInterstitialAd adManagerInterstitialAd;
    /**
     * Created lazily by getFirebaseRemoteConfig; read directly only after that getter has run.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;


    /**
     * Show the interstitial ad asset
     */
    public void showInterstitial() {
        if (adManagerInterstitialAd != null) {
            // Records when the ad was shown. The same key is written again when the ad is
            // dismissed.
            PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
            adManagerInterstitialAd.show(MyActivity.this);

        } else {
            // Not loaded yet, request it
            loadInterstitial();
        }

    }

    /**
     * returns the loaded interstitial ads
     *
     * @return true if ads is loaded
     */
    public boolean isAdsIsLoadedInterstitial() {
        // An ad counts as loaded from onAdLoaded until onAdDismissedFullScreenContent clears the
        // field.
        return adManagerInterstitialAd != null;
    }


    /**
     * Protected, so only subclasses or code in this package can create it; the system normally
     * creates activities through subclasses.
     */
    protected MyActivity() {
    }

    /**
     * Load the interstitial to the device memory.
     */
    public void loadInterstitial() {
        // A request is sent only when AdsUtil.isMinutesFromInstall(4L) returns false and no ad is
        // already held, so repeated calls do not stack loads.
        if (!AdsUtil.isMinutesFromInstall(4L) && !isAdsIsLoadedInterstitial()) {

            // The load is asynchronous. The field is filled later in onAdLoaded, so
            // showInterstitial called right after this still finds null.
            AdManagerInterstitialAd.load(this, AdsUtil.getAdsId(this, false), new AdManagerAdRequest.Builder().build(), new AdManagerInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {

                    Logs.logMsg("ads loaded.");
                    // The adUnit has been loaded.
                    adManagerInterstitialAd = interstitialAd;
                    // The callback is attached before the ad can be shown, so every dismissal
                    // resets state.
                    adManagerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                        /** Called when fullscreen content is dismissed. */
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the reference lets the next loadInterstitial call fetch a
                            // new ad, because an interstitial object can only be shown once.
                            adManagerInterstitialAd = null;
                            PrefUtils.saveToPrefsBoolean("AdsLoad", true);

                            PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                            // The last argument is whole days since install, computed as (now -
                            // installTime) / 86,400,000. For example, 3.5 days gives "3". If
                            // installTime is missing, the default is now, which gives "0".
                            Logs.pushClickedEvents("RCLI_A", "Rclm_Load", "Error_I", "" + (System.currentTimeMillis() - PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis())) / (1000 * 60 * 60 * 24));
                        }

                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // On failure the field stays null, so a later showInterstitial call retries
                    // the load.
                    Logs.logMsg("AdManagerInterstitialAd error loading ads:" + loadAdError);

                    Logs.pushClickedEvents("RCLI_A", "Rclm_fail", "Error_I", "ERROR_" + loadAdError);


                }
            });
        } else {
            // Reached when an ad is already held or when the install-time check blocks loading.
            Logs.logMsg("The ads Inter is already loaded.");
        }
    }

    /**
     * hide keyboard on the view
     */
    public void closeKeyboard() {
        try {
            // Uses the window token of the focused view. With no focused view nothing is hidden,
            // and any exception is only printed.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null && inputManager != null) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * close keyboard for example for  EditText widget
     *
     * @param view the view where keyboard is placed
     */
    public static void closeKeyboard(View view) {
        try {

            // Works without an activity by taking the service and window token from the given
            // view. A null view throws, and the catch below absorbs it.
            InputMethodManager inputManager = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        // Lazy initialization keeps one FirebaseRemoteConfig reference per activity instance.
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        }
        return mFirebaseRemoteConfig;


    }

    public void updateRemoteConfig() {
        try {
            // Returns without fetching whenever isNetworkAvailable gives a non-empty string. Only
            // a null or empty result goes on to the fetch.
            if (!TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {

                return;
            }

            //Remote config working
            getFirebaseRemoteConfig().fetchAndActivate().addOnCompleteListener(MyActivity.this, new OnCompleteListener<Boolean>() {
                public void onComplete(Task<Boolean> task) {
                    // The remote config settings set in onCreate apply to this call, so within an
                    // hour of the last fetch the task usually succeeds with updated false.
                    if (task.isSuccessful()) {


                        // The result is true only when newly fetched values replaced the active
                        // ones.
                        boolean updated = task.getResult();

                        if (updated) {
                            // Both timestamps move together only when the activated values
                            // actually changed.
                            PrefUtils.saveToPrefsLong("CONFIG_UPDATE", System.currentTimeMillis());
                            PrefUtils.saveToPrefsLong("CONFIG_TIME", System.currentTimeMillis());
                        }
                        Logs.logMsg("Fetch and activate succeeded. Config params updated: " + updated);

                        if (MainApplication.isDebug())
                            Toast.makeText(MyActivity.this, "Fetch and activate succeeded. updated: " + updated, Toast.LENGTH_SHORT).show();
                    } else {
                        Logs.logMsg("task is NOT Successful. Fetch failed!");
                        // Stamps CONFIG_UPDATE 55 minutes in the past: 3,600,000 ms is subtracted
                        // and 300,000 ms added back. CONFIG_TIME is left unchanged.
                        PrefUtils.saveToPrefsLong("CONFIG_UPDATE", System.currentTimeMillis() - (3600 * 1000) + (60 * 5 * 1000));
                        if (MainApplication.isDebug())
                            Toast.makeText(MyActivity.this, "Fetch failed", Toast.LENGTH_SHORT).show();
                    }
                    // Missing preferences default to the current time, so the log shows now for
                    // keys that were never saved.
                    Logs.logMsg("CONFIG_UPDATE:" + TimeUtil.getDateTimeAsString(PrefUtils.loadFromPrefsLong("CONFIG_UPDATE", System.currentTimeMillis())) + "\nCONFIG_TIME:" + TimeUtil.getDateTimeAsString(PrefUtils.loadFromPrefsLong("CONFIG_TIME", System.currentTimeMillis())));

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the firebase remote config with the given cache expiration and activates it
     *
     * @param cacheExpirationSeconds expire period in sec
     * @param listener   called when the task will update the data from firebase
     */
    public void updateRemoteConfigCache(long cacheExpirationSeconds, Listeners.OnDataReceived listener) {
        try {


            // fetch is given the interval explicitly, so this call uses cacheExpirationSeconds
            // rather than the 3600-second setting. onResume passes 600, which means at most one
            // network fetch every 10 minutes.
            getFirebaseRemoteConfig().fetch(cacheExpirationSeconds).addOnCompleteListener(this, new OnCompleteListener<Void>() {

                public void onComplete(Task<Void> task1) {
                    if (task1.isSuccessful()) {

                        Logs.logMsg("Fetch succeeded. ");
                        // The field is set at this point, because the getter in the enclosing call
                        // created it.
                        mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {

                            public void onComplete(Task<Boolean> task3) {
                                // A successful task whose result is false means nothing new was
                                // activated, and that is treated the same as a failure for the
                                // timestamps.
                                boolean activated = task3.isSuccessful() && task3.getResult();
                                Logs.logMsg("Activated succeeded: " + activated);

                                if (activated) {
                                    PrefUtils.saveToPrefsLong("CONFIG_UPDATE", System.currentTimeMillis());
                                    PrefUtils.saveToPrefsLong("CONFIG_TIME", System.currentTimeMillis());
                                } else if (task3.getException() != null) {

                                    try {

                                        Logs.logMsg("Activated NOT succeeded: " + task3.getException().getMessage());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (MainApplication.isDebug())
                                    Toast.makeText(MyActivity.this, "Fetch and activate succeeded. Activated:" + activated, Toast.LENGTH_SHORT).show();
                                // The listener receives null and runs only on the fetch-success
                                // path, after activation finishes; a failed fetch never calls it.
                                if (listener != null) listener.onInfoUpdated(null);
                            }
                        });

                    } else {
                        Logs.logMsg("task is NOT Successful. Fetch failed!");
                        // Same 55-minute back-dating of CONFIG_UPDATE as in updateRemoteConfig.
                        PrefUtils.saveToPrefsLong("CONFIG_UPDATE", System.currentTimeMillis() - (3600 * 1000) + (60 * 5 * 1000));
                        if (MainApplication.isDebug())
                            Toast.makeText(MyActivity.this, "Fetch failed", Toast.LENGTH_SHORT).show();
                    }
                    // Runs right after activate is started, so it may log timestamps from before
                    // that activation writes them.
                    Logs.logMsg("CONFIG_UPDATE:" + TimeUtil.getDateTimeAsString(PrefUtils.loadFromPrefsLong("CONFIG_UPDATE", System.currentTimeMillis())) + "\nCONFIG_TIME:" + TimeUtil.getDateTimeAsString(PrefUtils.loadFromPrefsLong("CONFIG_TIME", System.currentTimeMillis())));

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses to update the action bar icons and texts
     */
    protected void updateActionBar() {
    }

    ///////////////////////////////////////////// LIFE CYCLE ///////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        Logs.logE("************** App start time: " + System.currentTimeMillis() +" ****************");
        // Every subclass instance overwrites the static reference that getActivityOnScreen
        // returns.
        mActivity = this;

        // The foreground flag is static and shared by all subclasses. Whichever instance pauses
        // last sets it to false.
        this.appIsInForeground = true;
        // When the intent extra is true, back presses send the user to the home screen instead of
        // finishing this activity.
        actAsRootActivity = getIntent().getBooleanExtra(ACT_AS_ROOT, false);
        // initialize the fragment which will remain on the screen every time this activity changes, runs or terminates
        getActivityStateFragment();
        //FIREBASE Initialize
        FirebaseApp.initializeApp(this);

        //Build Billing Client
        getBillingClient().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logs.pushClickedEvents("INIT_INV", "INIT", "BILLING", "bilRes:" + billingResult.getDebugMessage());
                // Product and subscription details are queried before purchases, and only after a
                // successful connection.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    BuyUtil.queryItemsInApp(MyActivity.this, null);
                    BuyUtil.queryItemsSubscr(MyActivity.this, null);
                    // The BillingClient is ready. You can query purchases here.
                    BuyUtil.queryPurchasesAsync(MyActivity.this);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logs.logMsg("onBillingServiceDisconnected");
            }
        });


        // Takes the two-letter language from the locale string; for example "en_US" becomes "en",
        // which gives the topic "lng_en".
        String languageToLoad = MainApplication.getAppContext().getResources().getConfiguration().locale.toString(); // your language

        if (languageToLoad.length() > 2) {
            languageToLoad = languageToLoad.substring(0, 2);
        }
        if (languageToLoad != null && languageToLoad.length() > 0)
            FirebaseMessaging.getInstance().subscribeToTopic("lng_" + languageToLoad);
        //Init ads networks from the app settings
        try {
            // An exception anywhere in this block skips the ad setup that follows it inside the
            // block. The topic subscription, country update and later steps of onCreate still run.
            AppSettings appSettings = GetGamesResultsFromServers.getAppSettings();
            if (appSettings.getAdsTimer() != null) {

                // The server timer is stored only when AppSettings supplies one; otherwise the
                // previous value stays.
                PrefUtils.saveToPrefsLong("Adstimer", appSettings.getAdsTimer());

            }
            // AdColony is configured before the other ad SDKs, using the app id from resources and
            // zone ids from AppSettings.
            AdColony.configure(this, this.getString(R.string.adcollony_app_id), appSettings.getAdsColonyIds(this));
            loadUnityAds();
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                    // Logs latency, state and description for each mediation adapter; a failure on
                    // one adapter does not stop the others.
                    for (String Adapter : initializationStatus.getAdapterStatusMap().keySet()) {
                        try {
                            if (initializationStatus.getAdapterStatusMap().get(Adapter) != null) {

                                Logs.logMsg("MobileAds initializationLatency:" + Adapter + "   " + initializationStatus.getAdapterStatusMap().get(Adapter).getLatency());
                                Logs.logMsg("MobileAds initializationState:" + initializationStatus.getAdapterStatusMap().get(Adapter).getInitializationState());
                                Logs.logMsg("MobileAds initialization Description:" + initializationStatus.getAdapterStatusMap().get(Adapter).getDescription());
                            } else {
                                Logs.logMsg("MobileAds initializationStatus: is null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        FirebaseMessaging.getInstance().subscribeToTopic("all_topic");
        // Refreshes the country when in debug, when none is stored, or when the last refresh is
        // older than 604,800,000 ms (7 days).
        if (MainApplication.isDebug() || PrefUtils.loadFromPrefs("COUNTRY_USER", "").length() < 1 || (System.currentTimeMillis() - PrefUtils.loadFromPrefsLong("COUNTRY_USERtime", 0L) > (7 * 24 * 3600 * 1000))) {
            GetGamesResultsFromServers.updateCountryAndSaveIt(new Listeners.OnDataReceived() {
                @Override
                public void onInfoUpdated(ResponseOrError<?> e) {
              try {
                 // A null response or an empty string leaves COUNTRY_USERtime unchanged, so the
                 // next launch tries again.
                 if(e!=null&&!TextUtils.isEmpty((String) e.getResponse())){
                     FirebaseMessaging firebaseMessaging= FirebaseMessaging.getInstance();

                     // Removes every character that is not a letter or digit; for example "U.S.A"
                     // becomes "cntr_USA".
                     String country_String="cntr_" + ((String) e.getResponse()).replaceAll("[^0-9a-zA-Z]", "");
                    Logs.logMsg("Subscribe to: " + country_String.toUpperCase());

                    PrefUtils.saveToPrefsLong("COUNTRY_USERtime", System.currentTimeMillis());
                    // The check is case-sensitive. A lowercase "usa" goes to the else branch, and
                    // upper-casing turns it into the same "CNTR_USA" topic.
                    if (country_String.startsWith("cntr_USA")) {
                        Logs.logMsg("Subsribe to:cntr_USA");
                        firebaseMessaging.subscribeToTopic("CNTR_USA");
                    } else {
                        firebaseMessaging.subscribeToTopic(country_String.toUpperCase());
                    }
                }

                }catch (Exception ex){ex.printStackTrace();}
                }
            });
            }

            //========Application Ads Config =====================================

            loadInterstitial();

            //=========================================

            // Enable immersive mode if configured
            makeFullScreen();

            //===============Firebase remote config storage================
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            getFirebaseRemoteConfig().setConfigSettingsAsync(configSettings);

        }

    /**
     * Each return path exits before UnityAds.initialize, so Unity Ads stays uninitialized when it
     * is unsupported or not enabled for this user's country.
     */
    public void loadUnityAds() {

        try {
            // IMPORTANT! Set your test mode to false before deploying your app to Google Play.
            if (!UnityAds.isSupported()) {
                Logs.logMsg("UnityAds is NOT Supported!");
                return;
            }

            AppSettings appSettings = GetGamesResultsFromServers.getAppSettings();
            // Falls back to "UZ" when no country has been saved yet.
            String userCountry = PrefUtils.loadFromPrefs("COUNTRY_USER", "UZ");
            // Goes on only if the Rclm setting contains "ALL" or the user's country code, compared
            // without regard to case. For example, with "US,DE" and country "de", it goes on
            // because "DE" is found.
            if (appSettings == null || TextUtils.isEmpty(appSettings.getRclm()) || (!appSettings.getRclm().toUpperCase().contains("ALL") && !appSettings.getRclm().toUpperCase().contains(userCountry.toUpperCase())))
                return;

            // The fourth argument turns on per-placement loading, which is the mode UnityAds.load
            // below works with.
            UnityAds.initialize(getApplicationContext(), getString(R.string.unity_app_id), false, true);
            // Create new IUnityAdsListener
            UnityAds.addListener(new IUnityAdsListener() {
                @Override
                public void onUnityAdsReady(String placementId) {
                    Logs.logMsg("UnitAds onUnityAdsReady for placementId:" + placementId);
                    Logs.pushClickedEvents("RCLM_UNI", "Rclm", "isREADY", placementId);
                }

                @Override
                public void onUnityAdsStart(String placementId) {
                    Logs.logMsg("UnitAds onUnityAdsStart for placementId:" + placementId);
                    Logs.pushClickedEvents("RCLM_UNI", "Rclm", "isSTART", placementId);

                }


                @Override
                public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                    Logs.logMsg("UnitAds onUnityAdsFinish for placementId:" + placementId);


                    Logs.pushClickedEvents("RCLM_UNI", "Rclm", "isFINISH", placementId);
                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                    Logs.logMsg("UnitAds onUnityAdsError for error:" + error + " message:" + message);

                    Logs.pushClickedEvents("RCLM_UNI", "Rclm", "isERR_" + error, "ERR_U:" + message);
                }
            });

            // The third argument is true once installTime is more than 604,800,000 ms (7 days)
            // old. A missing installTime defaults to -1, which also gives true.
            UnityAds.load(appSettings.getAdsUnity(this, false, PrefUtils.loadFromPrefsLong("installTime", -1L) < (System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 7))), new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    Logs.logMsg("onUnityAdsAdLoaded:" + placementId);
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
                    Logs.logMsg("onUnityAdsFailedToLoad s:" + placementId + "  unityAdsLoadError:" + unityAdsLoadError + " s1:" + s1);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Read from the launching intent in onCreate; false when the extra is absent.
     */
    private boolean actAsRootActivity = false;

    private BillingClient billingClient;

    /**
     * Intent extra key that callers set to make the activity behave as the root of its task.
     */
    public static final String ACT_AS_ROOT = "act_as_root";

    public BillingClient getBillingClient() {
        if (billingClient == null) {
            // Built once per activity. The BuyUtil listener receives purchase updates, and pending
            // purchases must be enabled before the client is built.
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(BuyUtil.getListenerInventory(this))
                    .build();
        }
        return billingClient;
    }

    public void makeFullScreen() {
        // Full screen is on by default only within 7,200,000 ms (2 hours) of install. For example,
        // 30 minutes after install it is true, and after 3 hours it is false unless the preference
        // is already saved.
        boolean defaultFullScreen = PrefUtils.loadFromPrefsLong("installTime", -1L) > System.currentTimeMillis() - (1000 * 60 * 60 * 2);
        if (PrefUtils.loadFromPrefsBoolean("FULL_SCREEN", defaultFullScreen)) {
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);


            final View decorView = getWindow().getDecorView();
            // When the user swipes the system bars back into view, the listener sees that the
            // fullscreen flag has been cleared and applies the flags again.
            decorView.setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                // The system bars became visible, hide them again
                                decorView.setSystemUiVisibility(uiOptions);

                            }
                        }
                    });
            // Saves true once full screen has been applied, so it stays on after the 2-hour
            // default expires.
            if (!PrefUtils.loadFromPrefsBoolean("FULL_SCREEN", false)) PrefUtils.saveToPrefsBoolean("FULL_SCREEN", true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.appIsInForeground = true;
        // The null check keeps this line from creating a second client. The connection started in
        // onCreate normally exists by now.
        if (billingClient != null && getBillingClient().isReady()) {
            Logs.logMsg("onResume: Billing queries");
            // The BillingClient is ready. You can query purchases here.
            BuyUtil.queryPurchasesAsync(this);
            Logs.pushClickedEvents("OnResume", "Blng", "BILLING ready", "bilRes ready");

        } else {
            Logs.pushClickedEvents("OnResume", "Blng", "BILLING not ready", "bilRes not ready");

        }
        //Update
        updateRemoteConfigCache(10 * 60, null);


    }

    @Override
    protected void onPause() {
        super.onPause();

        // No counter is kept, so pausing one instance marks the app as background even if another
        // instance of a subclass is running.
        this.appIsInForeground = false;
    }

    @Override
    protected void onDestroy() {
        // No cleanup happens here; the billing connection and ad references are left as they are.
        super.onDestroy();
    }

    ///////////////////////////////////// STATE METHODS//////////////////////////////
    public Fragment getActivityStateFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment activityState = fragmentManager.findFragmentByTag(ACTIVITY_STATE_FRAGMENT);
        if (activityState == null) {
            // The fragment is added only while the foreground flag is true. Otherwise a new,
            // unattached InitialFragment is returned on each call.
            if (appIsInForeground) {
                // The fragment to hold the current activity is not created, so start it.
                activityState = new InitialFragment();
                fragmentManager.beginTransaction().add(activityState, ACTIVITY_STATE_FRAGMENT).commit();
                // Runs the add immediately, so a second call in the same frame finds the fragment
                // by tag instead of adding a duplicate.
                fragmentManager.executePendingTransactions();
            }
        }
        return ((activityState != null) ? activityState : new InitialFragment());
    }

    @Override
    public void onBackPressed() {
        closeKeyboard();
        // The keyboard is closed first in both branches.
        if (this.actAsRootActivity) {
            goToHomeScreen(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Starts the launcher's home screen in a new task without finishing the calling activity,
     * which stays in its task's back stack.
     */
    public static void goToHomeScreen(FragmentActivity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

    }

    public MyActivity getActivityOnScreen() {

        // Returns the static reference set by the most recent onCreate of any instance, whichever
        // instance this method is called on.
        return mActivity;
    }
}
