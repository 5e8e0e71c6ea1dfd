/*
 * Provides an abstract base fragment whose page moves between the values of a subclass-defined
 * enum, each state bringing its own layout. configurePage is the central path: it caches the
 * outgoing page's view hierarchy, records the new state, swaps the layout through replaceView, and
 * then lets the subclass hooks configure the content. replaceView animates between two sibling
 * containers whose ids it swaps, so the "active" container alternates on every animated change.
 * onResume also checks for a newer app version and runs timed prompts for subscription, liking and
 * give-back. Those prompts, and the share, rate and try-app reward offers, schedule themselves
 * through timestamps saved in preferences.
 */
package com.mitario.baseapp.drawer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.AppSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.util.DialogUtil.MyAlertDialogFragment;
import com.mitario.baseapp.main.ads.RemoveAdsFragment;
import com.mitario.baseapp.main.landing.LandingFragment;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.List;
import java.util.Random;

/**
 * STATE is the subclass's page enum; the fragment holds one current value of it, and
 * getPossiblePageStates walks all of its constants.
 */
public abstract class MyFragment<STATE extends Enum<STATE>> extends InitialFragment {

	/**
	 * Duration in milliseconds that configurePage passes to replaceView for every animated page
	 * change.
	 */
	public static final int DEFAULT_VIEW_TRANSITION_TIME = 400;
	/**
	 * Dialog id passed to DialogUtil.showDialog for the update prompt, so that dialog callbacks
	 * can tell it apart from other dialogs.
	 */
	public static final Integer DIALOG_VERSION_UPDATE = 534895;
	// Config variables fragment
	public static final String VERSION_UPDATE = "VERSION_UPDATED";
	/**
	 * These keys, like VERSION_UPDATE, name preference entries that hold epoch-millisecond
	 * timestamps used to schedule the prompts in onResume and askUserChecks.
	 */
	public static final String LIKE_UPDATE = "LIKE_UPDATE";
	public static final String SUBSCRIPTION = "SUBSCRIPTION";
	public static final String WON_WITH_APP = "WON_WITH_APP";

	/**
	 * The state's ordinal is appended to this prefix to form the putState key under which a page's
	 * view hierarchy is cached.
	 */
	private static final String PAGE_STATE_PREFIX = "page_heirarchy_state_for_pagestate_";

	/**
	 * Picks the animation replaceView uses; SHIFT_RIGHT has no branch of its own and falls into
	 * the default right-shift case.
	 */
	public static enum ShiftStyle {
		SHIFT_LEFT, SHIFT_RIGHT, SHIFT_FROM_TOP, SHIFT_FROM_BOTTOM,
		IMMEDIATE_REPLACEMENT
	}
	/**
	 * Null until the first setState or onResume; clearState resets it to null so that the next
	 * onResume starts again from getInitialSelectedWindow().
	 */
	private STATE customWindowState = null;
	/**
	 * Both ids are 0 until getActiveContainer fills them in; replaceView swaps them on each
	 * animated change, so neither one is tied to a fixed layout id.
	 */
	private int activeViewId, secondViewId;
	/**
	 * Name of the last state set, used as the label for screen-start and screen-end events and in
	 * prompt analytics; it stays "INITIAL" until setState runs.
	 */
	private String screenName = "INITIAL";
	private boolean hasMenu = false;

	/**
	 * preconfigureForState runs here, before subclass field initializers, so an override must not
	 * depend on subclass fields or on the fragment being attached.
	 */
	public MyFragment() {
		preconfigureForState(getInitialSelectedWindow());
	}

	/**
	 * Null is ignored, so the previous state and screen name stay in place; a non-null state logs
	 * a screen-start event that onPause pairs with an end event.
	 */
	public void setState(STATE state) {
		if (state != null) {
			Logs.pushScreenEvent(getActivityOnScreen(), state.name(), true);
			screenName = state.name();
			this.customWindowState = state;
		}
	}

	/**
	 * Only the field is cleared; onResume sees the null and reconfigures the page from the initial
	 * state.
	 */
	public void clearState() {
		this.customWindowState = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps customWindowState and the container ids across
		// configuration changes, which is what lets onResume redraw the same state.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base layout is expected to hold main_container,
		// container_for_remove_view_transitions and top_container, which getActiveContainer and
		// replaceView look up.
		return inflater.inflate(R.layout.screen_fragment_layout, container, false);
	}
	
	/**
	 * Shows the ads banner and the remove-ads pop up inside the given view
	 */
	public void showAds(ViewGroup inflateView) {
		// Does nothing unless ads are visible and the free ads-off trial is not active; each view
		// lookup below may return null, and only the pop-up is null-checked here.
		if (BuyUtil.hasAdsVisible() && !BuyUtil.hasAdsOffTryFree()) {
			LinearLayout myAdsContainer = (LinearLayout) inflateView.findViewById(R.id.my_ads_container);
			LinearLayout adsContainer = (LinearLayout) inflateView.findViewById(R.id.ads_container);
			RelativeLayout removeAdsPopUp = (RelativeLayout) inflateView.findViewById(R.id.remove_ads_pop);
			// Whether the remove-ads pop-up is offered is kept as a boolean preference that
			// defaults to true when it has never been stored.
			boolean isShowPopUp = PrefUtils.loadFromPrefsBoolean(String.valueOf(42237575), true);
			// only called if there is pop up to remove Ads defined in XML
			if (removeAdsPopUp != null) {
				View buyButton = removeAdsPopUp.findViewById(R.id.remove_ads);
				if (buyButton != null) {
					final RelativeLayout fPopUp = removeAdsPopUp;
					buyButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Debug builds buy the sku_ads_unl_50 item and release builds buy
							// sku_ads_unl_1; either way the pop-up is hidden right after the
							// purchase flow is started.
							if (MainApplication.isDebug())
								BuyUtil.buyItem(getActivityOnScreen(),
										getString(R.string.sku_ads_unl_50));
							else BuyUtil.buyItem(getActivityOnScreen(),
									getString(R.string.sku_ads_unl_1));
							fPopUp.setVisibility(View.GONE);
						}
						
					});
				}
				View closePopUpButton = removeAdsPopUp.findViewById(R.id.close_pop);
				if (closePopUpButton != null) {
					final RelativeLayout fPopUp = removeAdsPopUp;
					closePopUpButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							fPopUp.setVisibility(View.GONE);
						}
						
					});
				}
			}
			FeaturesUtil.setMyApps(this, myAdsContainer, -2);
			// The fragment tag is parsed as an integer; a positive value is treated as a string
			// resource id that names this screen for the ad banner.
			int screenTag = (UtilityFn.getStringAsInt(getTag().toString()));
			// The banner label is the current state's name, else the string behind the tag id,
			// else screenName; the pop-up is withheld when the preference turned it off or when
			// this is the RemoveAdsFragment itself.
			AdsUtil.setAdsBanner(getLifecycleActivity(), adsContainer, myAdsContainer,
					getCurrentState() != null ? getCurrentState().toString() : screenTag > 0 ? getString(screenTag):screenName,
							!isShowPopUp || (this instanceof RemoveAdsFragment) ? null:removeAdsPopUp);
		}		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the screen event that setState opened, using the most recently set state name.
		Logs.pushScreenEvent(getActivityOnScreen(), screenName, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected View findViewById(int id) {
		// Returns null before the view is created or after it is destroyed, so callers must allow
		// for a missing view.
		View inflateView = getView();
		if (inflateView != null)
			return inflateView.findViewById(id);
		else return null;
	}

	/**
	 * Returns the same field as getCurrentState.
	 */
	public STATE getBuyState() {
		return customWindowState;
	}

	public STATE getCurrentState() {
		return customWindowState;
	}

	public void pageHasBeenRestored() {
		// Tells the subclass about a move from the initial state to the current one, so a restored
		// page can redo the work a normal state change would have done.
		stateChanging(getInitialSelectedWindow(), getCurrentState());
	}

	protected void setCustomWindowState(STATE newPageState) {
		// Enum values are singletons, so comparing by reference is enough; stateChanging runs
		// before the field is updated and still sees the old value through getCurrentState.
		STATE currentPageState = customWindowState;
		if (currentPageState != newPageState) {
			stateChanging(currentPageState, newPageState);
		}
		customWindowState = newPageState;
	}

	public ViewGroup getActiveContainer() {
		return getActiveContainer(true);
	}

	/**
	 * main selects whichever container currently holds the visible page; after an animated
	 * replaceView the two ids have traded places. Returns null when there is no view.
	 */
	public ViewGroup getActiveContainer(boolean main) {
		View inflateView = getView();
		if (activeViewId == 0) {
			activeViewId = R.id.main_container;
		}
		if (secondViewId == 0) {
			secondViewId =  R.id.container_for_remove_view_transitions;
		}
		return (inflateView == null) ? null : (ViewGroup) 
				(main ? inflateView.findViewById(activeViewId) : inflateView.findViewById(secondViewId));
	}

	/**
	 * Any state other than the initial one counts as a page the user can back out of, including a
	 * null current state.
	 */
	public final boolean canPageGoBack() {
		return getCurrentState() != getInitialSelectedWindow();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The tag must be a numeric string here, because Integer.parseInt throws on anything else.
		if (getActivityOnScreen() instanceof DrawerFragmentActivity)
			((DrawerFragmentActivity) getActivityOnScreen()).updateDrawerSelection(Integer
					.parseInt(getTag()));

		// On the first resume, or after clearState, the subclass is told about a change from null
		// to the initial state before the field is set.
		if (customWindowState == null) {
			stateChanging(null, getInitialSelectedWindow());
			customWindowState = getInitialSelectedWindow();
		}

		if (!(this instanceof LandingFragment)) {
			long lastVersionCheckTime = PrefUtils.loadFromPrefsLong(VERSION_UPDATE, 0L);
			// 259200000 ms is 3 × 86,400,000, or three days since the last stored check; the stamp
			// is saved only when an update dialog is shown, so other outcomes ask the server again
			// on the next resume.
			if (lastVersionCheckTime < System.currentTimeMillis() - 259200000L) {
				// at most once in 3 days check the server for a newer version
				// and show a dialog to update the app
				GetGamesResultsFromServers.getVersionApp(new Listeners.OnDataReceived() {

					@Override
					public void onInfoUpdated(
							ResponseOrError<?> response) {
						// Shows the dialog only for a non-null AppSettings response whose
						// published value is greater than 152.
						if (response != null && response.getResponse() != null 
								&& response.getResponse() instanceof AppSettings 
								&& ((AppSettings) response.getResponse()).getPublished() > 152
									){
							// if no error and higher version then show dialog to update
							PrefUtils.saveToPrefsLong(VERSION_UPDATE, System.currentTimeMillis());
							// Event label combines the device locale with the screen name, and the
							// detail carries the previous check time.
							Logs.pushClickedEvents("verAppUPD", "DIALOG_Update", MainApplication.getAppContext().getResources().getConfiguration().locale.toString() + screenName, "lastTIME:" + lastVersionCheckTime + "CODE152");
							DialogUtil.showDialog(MyFragment.this, DIALOG_VERSION_UPDATE, getString(R.string.update), getString(R.string.updates_available), R.string.update, R.string.cancel);
						}
					}

				});
			}
		}
		// Every resume re-inflates the current page without animation, so the view hierarchy is
		// always rebuilt after returning to the fragment.
		configurePage(getCurrentState(), ShiftStyle.IMMEDIATE_REPLACEMENT);
		// A failure in the prompt scheduling is logged and must not break resuming the page.
		try {
			askUserChecks();
		} catch (Exception e) {
			Logs.logException(e);
		}
	}
	private void askUserChecks() {
		// Each prompt keeps a "next eligible" timestamp; a value below 1 means it was never
		// scheduled.
		long likeTime = PrefUtils.loadFromPrefsLong(LIKE_UPDATE, 0L);
		long dateInstalation = PrefUtils.loadFromPrefsLong("installTime", 0L);
		// If the won prompt was never scheduled, the install time stands in for it, and that is 0
		// when the install time is also missing.
		long wonTime = PrefUtils.loadFromPrefsLong(WON_WITH_APP, dateInstalation);
		String country = PrefUtils.loadFromPrefs("COUNTRY_USER", "__");
		// The subscription prompt is skipped for users who already own all features or a full
		// subscription.
		if (!BuyUtil.hasAllFeaturesForever() && !BuyUtil.hasAllSubscription()) {
			long subsTime = PrefUtils.loadFromPrefsLong(SUBSCRIPTION, 0L);
			// The first sighting schedules the subscription prompt one hour (3,600,000 ms) ahead
			// and shows nothing.
			if (subsTime < 1) {
				PrefUtils.saveToPrefsLong(SUBSCRIPTION, System.currentTimeMillis() + 3600000L);
			} else {
				Logs.logMsg("subsTime" + subsTime + " dif:" + (System.currentTimeMillis() - 86400000L));
				// Every later resume pushes the stamp to now + 7 days, and the dialog appears only
				// if the value read before that push is more than a day old. For example, a resume
				// at day 0 stores day 7, and the prompt then fires only on a resume after day 8.
				PrefUtils.saveToPrefsLong(SUBSCRIPTION, System.currentTimeMillis() + 604800000L);
				if (subsTime < (System.currentTimeMillis() - 86400000L)) {
					Logs.pushClickedEvents("DLG", "DIALOG_Like", country + screenName, "Time_last" + subsTime);
					// Returning here means at most one prompt is shown per resume, and the
					// subscription prompt takes priority over the like and won prompts.
					askSubscription();
					return;
				}
			}
		}		
		// Same scheme for the like prompt: unset schedules now + 2 hours (7,200,000 ms).
		if (likeTime < 1) {
			// first run: postpone the like dialog by 2 hours
			PrefUtils.saveToPrefsLong(LIKE_UPDATE, System.currentTimeMillis() + 7200000L);
		} else {
			Logs.logMsg("likeTime" + likeTime + " dif:" + (System.currentTimeMillis() - 86400000L));
			// Fires once the stored time is more than 7 days (604,800,000 ms) in the past, then
			// reschedules 30 days (2,592,000,000 ms) ahead before the dialog is shown.
			if (likeTime < (System.currentTimeMillis() - 604800000L)) {
				// a week passed since the scheduled time - ask the user to like the app
				PrefUtils.saveToPrefsLong(LIKE_UPDATE, System.currentTimeMillis() + 2592000000L);
				Logs.pushClickedEvents("DLG", "DIALOG_Like", country + screenName, "Time_last" + likeTime);
				try {
					DialogUtil.showDialog(MyFragment.this, DrawerFragmentActivity.LIKE_DIALOG, getString(R.string.app_name),
							getString(R.string.like_q), R.string.yes, R.string.no);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Unset, meaning no install time either, schedules the won prompt 7 days ahead.
		if (wonTime < 1) {
			PrefUtils.saveToPrefsLong(WON_WITH_APP, System.currentTimeMillis() + 604800000L);
		} else {
			// A missing install time defaults to now, so it counts as a recent install and only
			// pushes the won prompt 30 days ahead.
			if (PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis()) > System.currentTimeMillis() - (86400000L * 14)) {
				// app was installed just less than 14 days ago
				PrefUtils.saveToPrefsLong(WON_WITH_APP, System.currentTimeMillis() + 2592000000L);
			} else {
				Logs.logMsg("wonTime" + wonTime + " dif:" + (System.currentTimeMillis() - 86400000L));
				// Asks once the stored time is more than 13 days old; e.g. a stored day 10 fires
				// on a resume after day 23 and reschedules 30 days from then.
				if (wonTime < (System.currentTimeMillis() - 86400000L * 13)) {
					// 13 days passed since the scheduled time - ask if the user has won with the app
					PrefUtils.saveToPrefsLong(WON_WITH_APP, System.currentTimeMillis() + 2592000000L);
					Logs.pushClickedEvents("DLG", "DIALOG_WON", country + screenName, "Time_last" + wonTime);
					askIfUserWon();
				}
			}
		}
	}

	/**
	 * Offers the user to give back to the developer with a one-time purchase
	 */
	public void askForGiveBack() {
		// Logs the show event with the country (falling back to the system locale), the won-prompt
		// time and a device id, then posts the offer 100 ms later on the active container.
		Logs.pushClickedEvents("DLG", "Show", "GvBck_" + customWindowState,
				PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) 
				+ "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceId_2());
		// Proceeds only when isNetworkAvailable() returns an empty string, the case
		// showDialogGiveFeatures treats as online.
		if (getActiveContainer() != null && TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
			getActiveContainer().postDelayed(new Runnable() {

				@Override
				public void run() {

					// The billing query is asynchronous; the dialog is built inside its callback,
					// once the prices are known.
					BuyUtil.queryItemsGive(getActivityOnScreen(), new SkuDetailsResponseListener() {

						@Override
						public void onSkuDetailsResponse(BillingResult billingResult,
								List<SkuDetails> skuDetailsList) {
							String give_10 = "$10";
							String give_20 = "$20";
							String give_50 = "$50";
							String give_100 = "$100";
							String give_400 = "$400";
							// Row 0 is the message and rows 1 to 5 are the five amounts, preset to
							// fixed labels; the click handler below depends on this exact order.
							final String[] items = new String[]{getActivityOnScreen()
									.getResources().getString(R.string.give_msg),
									give_10, give_20, give_50, give_100, give_400};
							// Each returned SkuDetails whose id matches one of the five give skus
							// replaces that row's label with the store's localized price; an empty
							// or null list keeps the preset labels.
							if (skuDetailsList != null && skuDetailsList.size() > 0) {
								for ( SkuDetails skuDetails : skuDetailsList
										) {
									if (skuDetails.getSku().equals(getActivityOnScreen()
											.getResources().getString(R.string.sku_give_10))){
										give_10 = skuDetails.getPrice();
										items[1] = give_10;
									}else if (skuDetails.getSku().equals(getActivityOnScreen()
											.getResources().getString(R.string.sku_give_20))){
										give_20 = skuDetails.getPrice();
										items[2] = give_20;
									}else if (skuDetails.getSku().equals(getActivityOnScreen()
											.getResources().getString(R.string.sku_give_50))){
										give_50 = skuDetails.getPrice();
										items[3] = give_50;
									}else if (skuDetails.getSku().equals(getActivityOnScreen()
											.getResources().getString(R.string.sku_give_100))){
										give_100 = skuDetails.getPrice();
										items[4] = give_100;
									}else if (skuDetails.getSku().equals(getActivityOnScreen()
											.getResources().getString(R.string.sku_give_400))){
										give_400 = skuDetails.getPrice();
										items[5] = give_400;
									}
								}
							}

							// The dialog uses the active container's context at callback time, so
							// the page must still have a view when the billing result arrives.
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActiveContainer().getContext());
							builder.setTitle(getActivityOnScreen().getResources().getString(
									R.string.give_dlg_ttl));
							builder.setItems(items, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int item) {
									Logs.pushClickedEvents("DLG", "Click", item
											+ "_c_GvBck_" + customWindowState,
											item + "_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) 
											+ "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_" + MainApplication.getDeviceId_2());
									// The clicked row index picks the sku to buy: 0 does nothing,
									// 1 to 5 map to the 10, 20, 50, 100 and 400 give skus, and
									// anything else is only logged.
									if (item == 0) {
										Logs.logMsg("" + item + " Do nothing");
										// the first row is the message only
									} else if (item == 1) {
										Logs.logMsg("" + item + " Click on 10");
										BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen()
												.getResources().getString(R.string.sku_give_10));
									} else if (item == 2) {
										Logs.logMsg("" + item + " Click on 20");
										BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen()
												.getResources().getString(R.string.sku_give_20));
									} else if (item == 3) {
										Logs.logMsg("" + item + " Click on 50");
										BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen()
												.getResources().getString(R.string.sku_give_50));
									} else if (item == 4) {
										Logs.logMsg("" + item + " Click on 100");
										BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen()
												.getResources().getString(R.string.sku_give_100));
									} else if (item == 5) {
										Logs.logMsg("" + item + " Click on 400");
										BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen()
												.getResources().getString(R.string.sku_give_400));
									} else Logs.logMsg("Hmmm I messed up. I detected that you clicked on : " + item + "?");

								}
							});
							AlertDialog alert = builder.show();
						}
					});
				}
			}, 100L);
		}
	}

	/**
	 * Returns false without showing anything when offline; otherwise it tries share, then rate,
	 * then try-app, each one only when its stamp is more than a day old.
	 */
	public boolean showDialogGiveFeatures(String feature, int countKey) {
		if (!TextUtils.isEmpty(MainApplication.isNetworkAvailable())){
			Logs.logMsg("Network not available, so no feature dialog!");
			return false;
		}
		// Any stored value other than "false", including the empty string this branch writes,
		// pushes the shared rate stamp 20 days (1,728,000,000 ms) ahead on every call.
		if (!"false".equals(PrefUtils.loadFromPrefs("RATE_APP_FIVE", "false"))) {
			// delay the rate dialog by 20 days
			PrefUtils.saveToPrefsLong("RATE_APP_", System.currentTimeMillis() + 1728000000L);
			PrefUtils.saveToPrefs("RATE_APP_FIVE", "");
		}
		
		// The share and try stamps are kept per feature, while the rate stamp uses the single key
		// "RATE_APP_".
		Long tryTime = PrefUtils.loadFromPrefsLong("TRY_APP_" + feature, 0L);
		Long shareTime = PrefUtils.loadFromPrefsLong("SHARE_APP_" + feature, 0L);
		Long rateTime = PrefUtils.loadFromPrefsLong("RATE_APP_", 0L);
		boolean shown = false;

		// Example: a share stamp of 0 is always more than a day old, so a first call for a feature
		// offers sharing and reports true.
		if (System.currentTimeMillis() - 86400000L > shareTime){
			shown = true;
			PrefUtils.saveToPrefsLong("SHARE_APP_" + feature, System.currentTimeMillis());
			askShareAppGiveBack(feature, countKey);
		}else if (System.currentTimeMillis() - 86400000L > rateTime){
			shown = true;
			PrefUtils.saveToPrefsLong("RATE_APP_", System.currentTimeMillis());
			askRateAppGiveBack(feature,countKey);
		}else if (System.currentTimeMillis() - 86400000L > tryTime){
			PrefUtils.saveToPrefsLong("TRY_APP_" + feature, System.currentTimeMillis());
			shown = askTryAppGiveBack(feature, countKey);
		}else {
			// In debug builds, when nothing is eligible, the per-feature stamps are reset to 0 so
			// the offers come back on the next call.
			if (MainApplication.isDebug()){
				PrefUtils.saveToPrefsLong("SHARE_APP_" + feature, 0L);
				PrefUtils.saveToPrefsLong("TRY_APP_" + feature, 0L);
				PrefUtils.saveToPrefsLong("RATE_APP_" + feature, 0L);
			}
		}
		return shown;		
	}
	
	/**
	 * Asks the user whether they have won with the app
	 */
	public void askIfUserWon() {
		// Logs the show event every time, but builds the dialog only while the app is in the
		// foreground and the activity is not finishing.
		Logs.pushClickedEvents("DLG", "Show", "AskWn_" + customWindowState,
				PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem()
						.getConfiguration().locale.getCountry()) + "_"
						+ TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L))
						+ "_" + MainApplication.getDeviceId_2());
		if (DrawerFragmentActivity.isAppInForeground() && !getActivityOnScreen().isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivityOnScreen());
			builder.setMessage(R.string.won_dlg_msg)
					.setCancelable(true)
					.setTitle(R.string.won_dlg_ttl)
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								// A "yes" leads straight into the give-back offer.
								public void onClick(DialogInterface dialog, int id) {
									askForGiveBack();
									Logs.pushClickedEvents("DLG", "Click", "c_Y_AskWn_"
											+ customWindowState, "Y_"
											+ PrefUtils.loadFromPrefs("COUNTRY_USER",
													Resources.getSystem().getConfiguration().locale
															.getCountry())
											+ "_"
											+ TimeUtil.getTimeFromMilsec(PrefUtils
													.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_"
											+ MainApplication.getDeviceId_2());
									dialog.dismiss();
								}
							}).setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								// A "no" reschedules the won prompt 14 days (1,209,600,000 ms)
								// ahead; the click event logged next already reads that new time.
								public void onClick(DialogInterface dialog, int id) {
									PrefUtils.saveToPrefsLong(WON_WITH_APP,
											System.currentTimeMillis() + 1209600000L);
									Logs.pushClickedEvents("DLG", "Click", "c_N_AskWn_"
											+ customWindowState, "N_"
											+ PrefUtils.loadFromPrefs("COUNTRY_USER",
													Resources.getSystem().getConfiguration().locale
															.getCountry())
											+ "_"
											+ TimeUtil.getTimeFromMilsec(PrefUtils
													.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_"
											+ MainApplication.getDeviceId_2());
									dialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			// A failure while showing the dialog is logged instead of being thrown.
			try {
				alert.show();
			} catch (Exception e) {
				Logs.logException(e);
			}
		}
	}

	private String getInfoShare() {
		// Builds a URL-encoded referrer. The source tag is the last two characters of the device
		// model, with a space turned into %26 (models of two characters or fewer give ""),
		// followed by the first three characters of a fixed string after a prefix replacement and
		// dots turned into underscores.
		String tracking = "utm_source%3DSHR_"
				+ ((Build.MODEL.length() > 2) ? Build.MODEL.substring(Build.MODEL.length() - 2)
						: "").replaceAll(" ", "%26")
						+ "com.mitario.dcloterry".replaceAll("com\\.logan19gp\\.", "")
								.replaceAll("\\.", "_").substring(0, 3);
		// The term is the current state's name, or "NONE" when no state is set; the medium,
		// content and campaign values are fixed.
		String referrer = "&referrer=" + tracking
				+ "%26utm_medium%3Dcpc%26"
				+ "utm_term%3D"
				+ ((getCurrentState() != null) ? getCurrentState().name() : "NONE")
				+ "%26utm_content%3Dlocal"
				+ "%26utm_campaign%3Dshare";
		Logs.logE("tracking:" + referrer);
		return referrer;
	}

	/**
	 * Produces the reward text for the dialogs, e.g. ("MULTI_STATS", 3) gives "3 " plus the hour
	 * string, while ("MAGIC_WAND", 5) gives just "5".
	 */
	private String getCountReward(String feature, int countKey) {
		String hour = getString(R.string.hour);
		String minutes = getString(R.string.minute);
		String hours = countKey + " " + hour;
		String amount = "";
		if ("MULTI_STATS".equals(feature)) {
			hours = countKey + " " + hour;
			amount = hours;
		} else amount += countKey;
		return amount;
	}

	/**
	 * Offers a reward for trying another app from the same developer;
	 * the first app that is not installed is offered.
	 * @return false when no dialog is shown
	 */
	public boolean askTryAppGiveBack(String feature, Integer countKey) {
		// On SDK 30 or later the app reports no dialog, because the installed-app check cannot be
		// relied on there.
		if (Build.VERSION.SDK_INT >= 30){
			Logs.logMsg("!!! Version of Android: " + Build.VERSION.SDK_INT +" we don't ask to install app. It can't be checked.");
			return false;// not possible to check if app is installed then to ask user
		}
		Logs.pushClickedEvents("DLG", "Show", "AskTrGv_" + feature + "_" + customWindowState,
				PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) 
				+ "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong("TRY_APP_" + feature, 0L)) + "_" + MainApplication.getDeviceId_2());
		// Needs an active container, so this must be called while the page has a view.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActiveContainer().getContext());
		String giftFeatureName = getStringFeatureName(feature);
		String title = String.format(getString(R.string.try_app_ttl), giftFeatureName);
		String appTitle = getString(R.string.math_ttl);
		String msg = getString(R.string.math_msg1);
		// The fallback title, message and icon are replaced in each not-installed branch; the
		// method returns before using them when all four apps are present.
		Random r = new Random();
		String appId = null;
		int iconID = R.drawable.ic_cs;
		PackageManager pm = getActivityOnScreen().getPackageManager();
		// The four packages are checked in a fixed order, and the first one not installed is the
		// one offered.
		appId = "com.mitario.chess_puzzle";
		if (!FeaturesUtil.isAppInstalled(appId, pm)){
			// nextInt(99) gives 0 to 98, and modulo 3 gives 33 values for each variant, so the
			// three messages are equally likely.
			int messageVariant = r.nextInt(99) % 3;
			if (messageVariant == 0) {
				appTitle = getString(R.string.chess_ttl);
				msg = getString(R.string.chess_msg1);
				iconID = R.drawable.ic_cs;
			} else if (messageVariant == 1) {
				appTitle = getString(R.string.chess_ttl);
				msg = getString(R.string.chess_msg2);
				iconID = R.drawable.ic_cs;
			} else {
				appTitle = getString(R.string.chess_ttl);
				msg = getString(R.string.chess_msg3);
				iconID = R.drawable.ic_cs;
			}

		}else {
			// chess installed - check next
			appId = "com.mitario.game.math.simple";
			if (!FeaturesUtil.isAppInstalled(appId, getActivityOnScreen().getPackageManager())){
				// math not installed
				int messageVariant = r.nextInt(99) % 3;
				if (messageVariant == 0) {
					appTitle = getString(R.string.math_ttl);
					msg = getString(R.string.math_msg1);
					iconID = R.drawable.ic_math;
				} else if (messageVariant == 1) {
					appTitle = getString(R.string.math_ttl);
					msg = getString(R.string.math_msg2);
					iconID = R.drawable.ic_math;
				} else {
					appTitle = getString(R.string.math_ttl);
					msg = getString(R.string.math_msg3);
					iconID = R.drawable.ic_math;
				}
			}else {
				appId = "com.mitario.converter_free";
				if (!FeaturesUtil.isAppInstalled(appId, getActivityOnScreen().getPackageManager())){
					// converter not installed
					int messageVariant = r.nextInt(99) % 3;
					if (messageVariant == 0) {
						appTitle = getString(R.string.conv_ttl);
						msg = getString(R.string.conv_msg1);
						iconID = R.drawable.ic_conv;
					} else if (messageVariant == 1) {
						appTitle = getString(R.string.conv_ttl);
						msg = getString(R.string.conv_msg2);
						iconID = R.drawable.ic_conv;
					} else {
						appTitle = getString(R.string.conv_ttl);
						msg = getString(R.string.conv_msg3);
						iconID = R.drawable.ic_conv;
					}
				}else {
					appId = "com.mitario.financial_calc_free";
					if (!FeaturesUtil.isAppInstalled(appId, getActivityOnScreen().getPackageManager())){
						// financial calcs not installed
						int messageVariant = r.nextInt(99) % 3;
						if (messageVariant == 0) {
							appTitle = getString(R.string.fin_ttl);
							msg = getString(R.string.fin_msg1);
							iconID = R.drawable.ic_fin;
						} else if (messageVariant == 1) {
							appTitle = getString(R.string.fin_ttl);
							msg = getString(R.string.fin_msg2);
							iconID = R.drawable.ic_fin;
						} else {
							appTitle = getString(R.string.fin_ttl);
							msg = getString(R.string.fin_msg3);
							iconID = R.drawable.ic_fin;
						}
					}else {
						// With nothing left to offer, false lets the caller report that no dialog
						// was shown.
						Logs.logMsg("All apps from developer are installed!!!");
						return false;
					}
				}
			}
		}

		
		// packToTry is a final copy of the chosen package so that the click listener can capture
		// it.
		String amount = getCountReward(feature, countKey);
		final String packToTry = appId;
		
		builder.setMessage(String.format(getString(R.string.try_app_msg), amount, giftFeatureName) + "\n\n" + appTitle + "\n" + msg)
				.setCancelable(true)
				.setIcon(iconID)
				.setTitle(title)
				.setPositiveButton(getString(R.string.try_app),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent toMarket = new Intent(Intent.ACTION_VIEW);
								toMarket.setData(Uri.parse("market://details?id=" + packToTry));
								startActivity(toMarket);
								// These entries record a pending reward: the offer type, the
								// package, the feature and the count, along with BUY_STARTED, for
								// code that later grants the reward.
								PrefUtils.saveToPrefsBoolean("BUY_STARTED", true);
								PrefUtils.saveToPrefs("REWARDSOFFER_TYPE", "TRY_APP_");								
								PrefUtils.saveToPrefs("REWARDSTRY_APP_", packToTry);
								PrefUtils.saveToPrefs("REWARDSFEATURE", feature);
								PrefUtils.saveToPrefsInt("REWARDScountKey", countKey);
								PrefUtils.saveToPrefsLong("TRY_APP_" + feature, System.currentTimeMillis());
								
								Logs.pushClickedEvents("DLG", "Click", "AskTrGv_" + feature + "_"
										+ customWindowState,
										"Y_"
												+ PrefUtils.loadFromPrefs(
														"COUNTRY_USER", Resources
																.getSystem().getConfiguration().locale
																.getCountry()) + "_"
												+ MainApplication.getDeviceId_2());
								dialog.dismiss();
							}
						}).setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// the offer may be shown again in an hour
								Logs.pushClickedEvents("DLG", "Click",
										"AskTrGv_" + customWindowState, "N_"
												+ PrefUtils.loadFromPrefs("COUNTRY_USER",
														Resources.getSystem().getConfiguration().locale
																.getCountry()) + "_"
												+ MainApplication.getDeviceId_2());
								// Storing now − 1 day + 1 hour makes the "more than a day old"
								// test in showDialogGiveFeatures pass again one hour later: stored
								// t − 23 h is older than now − 24 h once now > t + 1 h.
								PrefUtils.saveToPrefsLong("TRY_APP_" + feature,
										System.currentTimeMillis() - 86400000L + 3600000L);
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
		return true;
	}
	/**
	 * Offers a reward for sharing the app
	 */
	public void askShareAppGiveBack(String feature, int countKey) {
		// Logs a show event with the per-feature share stamp, then builds the share offer on the
		// active container's context.
		Logs.pushClickedEvents("DLG", "Show", "AskShrGv_" + feature + "_" + customWindowState,
				PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) 
				+ "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong("SHARE_APP_"+feature, 0L)) + "_" + MainApplication.getDeviceId_2());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActiveContainer().getContext());
		String giftFeatureName = getStringFeatureName(feature);
		String title = String.format(getString(R.string.share_app_ttl), giftFeatureName);
		String amount = getCountReward(feature,countKey);
		builder.setMessage(getString(R.string.single_dev_msg)+"\n"+getString(R.string.single_share_msg)+"\n\n"
				+ String.format(getString(R.string.share_app_msg), amount, giftFeatureName))
				.setCancelable(true)
				.setTitle(title)
				.setPositiveButton(getString(R.string.share_app_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								// Shares plain text made of the share message, the store link
								// followed by the referrer from getInfoShare, and a thank-you
								// line.
								Intent intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
										getString(R.string.mesaj25));
								intent.putExtra(android.content.Intent.EXTRA_TEXT,
										String.format(getString(R.string.share_message), getString(R.string.app_name))+"\n"			
												+ "\n" + "https://play.google.com/store/apps/details?id=com.mitario.dcloterry"									
												+ getInfoShare() + "\n" + "\n"
												+ getString(R.string.thank_you));
								UtilityFn.startActivityForEmail(getActivityOnScreen(), Intent.createChooser(intent, getString(R.string.msgSendTxt)),R.string.mesaj10);
								// Records a pending share reward under the same reward keys the
								// try-app offer uses.
								PrefUtils.saveToPrefs("REWARDSOFFER_TYPE", "SHARE_APP_");
								PrefUtils.saveToPrefs("REWARDSFEATURE", feature);
								PrefUtils.saveToPrefsInt("REWARDScountKey", countKey);
								
								PrefUtils.saveToPrefsBoolean("BUY_STARTED", true);
								Logs.pushClickedEvents("DLG", "Click",
										"AskShrGv_" + feature + "_" + customWindowState, "Y_"
												+ PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem()
														.getConfiguration().locale.getCountry()) 
												+ "_" + MainApplication.getDeviceId_2());
								// Stores the share stamp a week ahead under the key "SHARE_APP_".
								PrefUtils.saveToPrefsLong("SHARE_APP_", System.currentTimeMillis() + 604800000L);
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Logs.pushClickedEvents("DLG", "Click", "AskShrGv_"+customWindowState,
										"N_"
												+ PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem()
														.getConfiguration().locale.getCountry())
												+ "_" + MainApplication.getDeviceId_2());
								// A cancel stores now − 1 hour under the key "SHARE_APP_".
								PrefUtils.saveToPrefsLong("SHARE_APP_", System.currentTimeMillis() - 3600000L);
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	/**
	 * MAGIC_WAND and FAV_EXC have their own names, and any other feature gets the multi-stats
	 * name; a null feature throws.
	 */
	private String getStringFeatureName(String feature) {
		return feature.equals("MAGIC_WAND") ? getString(R.string.magic_wand):
					getString(feature.equals("FAV_EXC") ? R.string.fav_exc:R.string.multi_stats);
	}

	/**
	 * Same flow as the share offer: log, build the dialog, and record a reward on acceptance.
	 */
	public void askRateAppGiveBack(String feature, int countKey) {
		Logs.pushClickedEvents("DLG", "Show", "AskRateGv_" + feature + "_" + customWindowState,
				PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) 
				+ "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong("RATE_APP_" + feature, 0L)) + "_" + MainApplication.getDeviceId_2());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActiveContainer().getContext());
		String giftFeatureName = getStringFeatureName(feature);
		String title = String.format(getString(R.string.rate_app_ttl), giftFeatureName);
		String amount = getCountReward(feature, countKey);
		builder.setMessage(getString(R.string.single_dev_msg)+"\n"+getString(R.string.single_rate_msg)+"\n"
					+ String.format(getString(R.string.rate_app_msg), amount, giftFeatureName))
				.setCancelable(true)
				.setTitle(title)
				.setPositiveButton(getString(R.string.rate_btn),
						new DialogInterface.OnClickListener() {
							// Opens the store page for this app's own package name over https.
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
										+ MainApplication.getAppContext().getPackageName()));
								startActivity(intent);
								PrefUtils.saveToPrefs("REWARDSOFFER_TYPE", "RATE_APP_");
								PrefUtils.saveToPrefs("REWARDSFEATURE", feature);
								PrefUtils.saveToPrefsInt("REWARDScountKey", countKey);
								Logs.pushClickedEvents("DLG", "Click",
										"AskRateGv_" + feature + "_" + customWindowState, "Y_"
												+ PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem()
																.getConfiguration().locale.getCountry())
												+ "_" + MainApplication.getDeviceId_2());
								// Accepting moves the per-feature rate stamp 20 days ahead and
								// marks a purchase as started.
								PrefUtils.saveToPrefsLong("RATE_APP_"+feature, System.currentTimeMillis() + 1728000000L);
								PrefUtils.saveToPrefsBoolean("BUY_STARTED", true);
								dialog.dismiss();
							}
						}).setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Logs.pushClickedEvents("DLG", "Click", "AskRateGv_" + customWindowState,
										"N_"
												+ PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem()
														.getConfiguration().locale.getCountry()) + "_"
												+ MainApplication.getDeviceId_2());
								// Declining stores the current time in the per-feature rate stamp.
								PrefUtils.saveToPrefsLong("RATE_APP_"+feature, System.currentTimeMillis());
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Asks the user to subscribe to all features.
	 */
	public void askSubscription() {
		// Logs the show event; like askIfUserWon, it builds the dialog only while the app is in
		// the foreground and the activity is alive.
		Logs.pushClickedEvents("DLG", "Show", "askSub_" + customWindowState,
				PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + TimeUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(WON_WITH_APP, 0L))
						+ "_" + MainApplication.getDeviceId_2());
		if (DrawerFragmentActivity.isAppInForeground() && !getActivityOnScreen().isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(R.string.subscription_msg)
					.setCancelable(true)
					.setTitle(R.string.subscription_ttl)
					.setPositiveButton(getString(R.string.subscribe),
							new DialogInterface.OnClickListener() {
								// Accepting starts the purchase of the sku_all_y item, and
								// declining only logs.
								public void onClick(DialogInterface dialog, int id) {
									BuyUtil.buyItem(getActivityOnScreen(), getActivityOnScreen()
													.getResources().getString(R.string.sku_all_y));
									Logs.pushClickedEvents("DLG", "Click", "c_Y_askSub_"
											+ customWindowState, "Y_"
											+ PrefUtils.loadFromPrefs("COUNTRY_USER",
													Resources.getSystem().getConfiguration().locale
															.getCountry())
											+ "_"
											+ TimeUtil.getTimeFromMilsec(PrefUtils
													.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_"
											+ MainApplication.getDeviceId_2());
									dialog.dismiss();
								}
							}).setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Logs.pushClickedEvents("DLG", "Click", "c_N_askSub_"
											+ customWindowState, "N_"
											+ PrefUtils.loadFromPrefs("COUNTRY_USER",
													Resources.getSystem().getConfiguration().locale
															.getCountry())
											+ "_"
											+ TimeUtil.getTimeFromMilsec(PrefUtils
													.loadFromPrefsLong(WON_WITH_APP, 0L)) + "_"
											+ MainApplication.getDeviceId_2());
									dialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public int getActionBarIconColorResourceId() {
		return R.color.action_bar_text_color;
	}

	public int getActionBarTextColorResourceId() {
		return R.color.white;
	}

	public int getActionBarBackColorResourceId() {
		return R.color.action_bar_back_color;
	}

	public String getActionBarTitle() {
		return "";
	}
	public int getActionBarIcon() {
		return R.drawable.ic_drawer;
	}

	/**
	 * Also used to find the enum class in getPossiblePageStates, so it must never return null.
	 */
	public abstract STATE getInitialSelectedWindow();

	/**
	 * Called after the new layout is in place, with the container that now shows it.
	 */
	protected abstract void configureForCustomWindow(STATE gameState, ViewGroup inflateView);

	/**
	 * Called after the action bar and the options menu have been refreshed for the new state.
	 */
	protected void configureForCustomWindowAfterActionBarUpdated(STATE gameState, ViewGroup inflateView) {

	}

	/**
	 * Called from setCustomWindowState only when the state actually differs, from onResume with
	 * oldState null, and from pageHasBeenRestored.
	 */
	protected abstract void stateChanging(STATE oldState, STATE newState);

	/**
	 * The layout inflated for a state; replaceView inflates it fresh on every configurePage call.
	 */
	protected abstract int getLayoutResourceForState(STATE state);

	/**
	 * Switches the page to the given state: replaces the layout with the
	 * given shift style and configures the new content.
	 * @param gameState
	 *            the state of the page to be displayed
	 */
	public final void configurePage(STATE gameState, ShiftStyle shiftStyle) {
		// Any exception is caught: debug builds show an error dialog, and release builds send an
		// error event. A null gameState fails at the first name() call, and the handler's own
		// name() call is caught by the inner try.
		try {
			Logs.logMsg("Start configurePage for "+gameState+" shiftStyle:"+shiftStyle);
			// An interstitial may be shown on any page change, keyed by the target state's name.
			AdsUtil.showInterstitial(getActivityOnScreen(), gameState.name());
			ViewGroup activeContainer = getActiveContainer();
			// Assumes the active container exists; without a view this throws and falls through to
			// the handler.
			View activeView = activeContainer.getChildAt(0);
			// The outgoing page is cached under the old state's ordinal before the state field
			// changes.
			if (activeView != null) {				
				// save the state of the page that is being replaced
				savePageViewHierarchyState(getCurrentState());
			}
			// The state is written before replaceView so that showAds and the subclass hooks see
			// the new state.
			setState(gameState);
			preconfigureForState(gameState);
			setCustomWindowState(gameState);
			// Chooses between the feature offer and external promotion, depending on whether
			// gameState differs from getBuyState().
			if (gameState != getBuyState()) {
				FeaturesUtil.setOffer(getView(), this);
			} else
				FeaturesUtil.setPromoteExternal(getView(), this);
	
			// After this call the active container holds the new page, even while an animation is
			// still running.
			replaceView(getLayoutResourceForState(gameState), DEFAULT_VIEW_TRANSITION_TIME,
					shiftStyle);
	
			// restore after the content has been inflated
			restorePageViewHeirarchyState(getCurrentState());
	
			// getActiveContainer is read again because replaceView may have swapped the container
			// ids.
			configureForCustomWindow(gameState, getActiveContainer());
			if (clearSelectedWindowAfterConfigure(gameState)) {
				clearAllState();
			}
	
			// With no previous page there was nothing to save at the start, so the freshly built
			// page is cached now.
			if (activeView == null) {
				// nothing was saved at the beginning, so now we record it
				savePageViewHierarchyState(getCurrentState());
			}
			
			getActivityOnScreen().updateActionBar();
			getActivityOnScreen().invalidateOptionsMenu();
			configureForCustomWindowAfterActionBarUpdated(gameState, getActiveContainer());
			// The remote config is refreshed when online and the stored config time is more than
			// an hour (3,600,000 ms) old.
			Long configTime = PrefUtils.loadFromPrefsLong("CONFIG_UPDATE", 0L);
			if (TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
				if (configTime < System.currentTimeMillis() - 3600000L) {
					getActivityOnScreen().updateRemoteConfig();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (MainApplication.isDebug())
				showErrorDialog(getActivityOnScreen(), 0, "Application Error",
						"Unknown system error:" + e);
			else
				try {
					Logs.pushClickedEvents("Error", gameState.name(), "loadPage", e.getMessage());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
		}
	}

	/** override this to clear all state after the page is configured - default is false */
	protected boolean clearSelectedWindowAfterConfigure(STATE selectedWindow) {
		// Returning true makes configurePage call clearAllState right after
		// configureForCustomWindow.
		return false;
	}

	/**
	 * Hook run both from the constructor with the initial state and from configurePage before the
	 * layout is replaced.
	 */
	protected void preconfigureForState(STATE selectedWindow) {

	}
	/**
	 * The activity must be an androidx FragmentActivity; a failed cast or show is only printed, so
	 * no dialog appears.
	 */
	public static void showErrorDialog(Activity activity, int dialogId, String title, String message) {
		try {
			MyAlertDialogFragment.newInstance(dialogId, title, message, true, false)
					.show(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(), "dialog:" + dialogId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/** 
	 * Replaces the page content with the given layout, animated by the shift style
	 */
	public void replaceView(int layoutRes, int durationMilsec, ShiftStyle shiftStyle) {
		// Inflates against the main container for layout parameters but does not attach yet,
		// because the animated path attaches to the other container.
		ViewGroup activeContainer1 = getActiveContainer(true);
		ViewGroup activeContainer2 = getActiveContainer(false);
		View inflatedView = getLifecycleActivity().getLayoutInflater()
				.inflate(layoutRes, activeContainer1, false);
		View copiedToActiveView = activeContainer1.getChildAt(0);

		// The first page, or an immediate replacement, goes straight into the main container, and
		// leftovers in the second container are cleared.
		if (activeContainer1.getChildCount() == 0
				|| shiftStyle == ShiftStyle.IMMEDIATE_REPLACEMENT) {
			activeContainer1.removeAllViews();
			activeContainer1.addView(inflatedView);
			activeContainer2.removeAllViews();			
			showAds((ViewGroup) findViewById(R.id.top_container));
			return;
		}

		// the new view goes into the second container
		activeContainer2.removeAllViews();
		// Attaching to the second container leaves the old page visible in the first one while
		// both animate.
		activeContainer2.addView(inflatedView);

		// swap the ids so that the second container becomes the active one
		int activeViewHolder = activeViewId;
		// After the swap, getActiveContainer() returns the container holding the new page, which
		// configurePage relies on.
		activeViewId = secondViewId;
		secondViewId = activeViewHolder;

		// Sizes come from the outgoing view; if it has not been laid out they are 0 and the slides
		// cover no distance.
		int activeWidth = copiedToActiveView.getWidth();
		int activeHeight = copiedToActiveView.getHeight();
		Animator copiedToActiveViewAnimation;
		Animator inflatedViewAnimation;
		float activeViewTransitionStart = 0f, activeViewTransitionEnd = 0f, inflatedViewTransitionStart = 0f, inflatedViewTransitionEnd = 0f;
		// Example with a width of 1080 px: the old view's X goes from 0 to −1080 while the new one
		// goes from 1080 to 0 over the duration.
		if (shiftStyle == ShiftStyle.SHIFT_LEFT) {
			// new container hidden to the right outside of screen
			inflatedViewTransitionStart = activeWidth;
			inflatedViewTransitionEnd = 0f;
			// move active view out of view to the left
			activeViewTransitionStart = 0f;
			activeViewTransitionEnd = -activeWidth;
			copiedToActiveViewAnimation = ObjectAnimator.ofFloat(copiedToActiveView, View.X,
					activeViewTransitionStart, activeViewTransitionEnd);
			inflatedViewAnimation = ObjectAnimator.ofFloat(inflatedView, View.X,
					inflatedViewTransitionStart, inflatedViewTransitionEnd);
		} else if (shiftStyle == ShiftStyle.SHIFT_FROM_BOTTOM) {
			// new container hidden below the screen
			inflatedViewTransitionStart = activeHeight;
			// The old view's Y animates from 0 to 0, so it stays put while the new view slides up
			// from one page height below.
			inflatedViewTransitionEnd = 0f;
			// active view stays in place
			activeViewTransitionStart = 0f;
			activeViewTransitionEnd = 0f;
			copiedToActiveViewAnimation = ObjectAnimator.ofFloat(copiedToActiveView, View.Y,
					activeViewTransitionStart, activeViewTransitionEnd);
			inflatedViewAnimation = ObjectAnimator.ofFloat(inflatedView, View.Y,
					inflatedViewTransitionStart, inflatedViewTransitionEnd);
		} else if (shiftStyle == ShiftStyle.SHIFT_FROM_TOP) {
			// new container fades in
			inflatedViewTransitionStart = 0f;
			// The new view fades in through alpha 0 to 1 while the old one slides down by its own
			// height.
			inflatedViewTransitionEnd = (float) 1.0;
			// move active view down out of screen
			activeViewTransitionStart = 0f;
			activeViewTransitionEnd = activeHeight;
			copiedToActiveViewAnimation = ObjectAnimator.ofFloat(copiedToActiveView, View.Y,
					activeViewTransitionStart, activeViewTransitionEnd);
			inflatedViewAnimation = ObjectAnimator.ofFloat(inflatedView, View.ALPHA,
					inflatedViewTransitionStart, inflatedViewTransitionEnd);
		} else {
			// any other style is treated as a shift to the right

			// new container hidden to the left outside of screen
			inflatedViewTransitionStart = -activeWidth;
			// Mirror of SHIFT_LEFT: the new view enters from −width while the old one leaves to
			// +width.
			inflatedViewTransitionEnd = 0f;
			// move active view out of view to the right
			activeViewTransitionStart = 0f;
			activeViewTransitionEnd = activeWidth;
			copiedToActiveViewAnimation = ObjectAnimator.ofFloat(copiedToActiveView, View.X,
					activeViewTransitionStart, activeViewTransitionEnd);
			inflatedViewAnimation = ObjectAnimator.ofFloat(inflatedView, View.X,
					inflatedViewTransitionStart, inflatedViewTransitionEnd);
		}

		copiedToActiveViewAnimation.setDuration(durationMilsec);
		inflatedViewAnimation.setDuration(durationMilsec);

		// When an animation ends, the secondary container, which after the swap holds the old
		// page, is emptied; the view may already be gone, hence the null check.
		Animator.AnimatorListener removePushedView = new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(final Animator animation) {

			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				if (getActiveContainer(false) != null) {
					getActiveContainer(false).removeAllViews();
				}
			}

			@Override
			public void onAnimationCancel(final Animator animation) {

			}

			@Override
			public void onAnimationRepeat(final Animator animation) {

			}
		};

		// Both animators run together, so the old and new pages move at the same time.
		AnimatorSet frontAnimation = new AnimatorSet();
		frontAnimation.playTogether(copiedToActiveViewAnimation, inflatedViewAnimation);

		// The listener is attached to each animator, so the clean-up runs once per animator;
		// emptying an already empty container does no harm.
		copiedToActiveViewAnimation.addListener(removePushedView);
		inflatedViewAnimation.addListener(removePushedView);

		frontAnimation.start();
		// Ads are placed again for the new page on the animated path as well.
		showAds((ViewGroup) findViewById(R.id.top_container));
	}

	/**
	 * use savePageViewHierarchyState to cache the view hierarchy state of the
	 * active page under the given state
	 */
	protected void savePageViewHierarchyState(STATE state) {

		// The page must have a child in the active container and the state must be non-null,
		// otherwise this throws.
		SparseArray<Parcelable> hierachyState = new SparseArray<Parcelable>();
		View thisPage = getActiveContainer().getChildAt(0);
		thisPage.saveHierarchyState(hierachyState);

		// Entries are keyed by ordinal, so reordering the enum constants would mix up cached
		// pages.
		putState(PAGE_STATE_PREFIX + state.ordinal(), hierachyState);
	}

	public void clearPageViewHierarchyForState(STATE state) {
		// Storing null under the state's key drops its cached hierarchy.
		putState(PAGE_STATE_PREFIX + state.ordinal(), null);
	}

	/**
	 * override restorePageViewHeirarchyState to reload the hierarchical state
	 * for the page
	 */
	protected void restorePageViewHeirarchyState(STATE state) {
	}

	/**
	 * Public entry point for subclasses or the activity to re-apply cached state to the visible
	 * page.
	 */
	public void restorePageViewHeirarchyStateForCurrentState() {
		restorePageViewHeirarchyState(getCurrentState());
	}

	protected void clearPageViewHeirarchyState(STATE state) {
		putState(PAGE_STATE_PREFIX + state.ordinal(), null);
	}

	/**
	 * all values of the STATE enum
	 */
	private STATE[] getPossiblePageStates() {
		// getDeclaringClass keeps this working even when an enum constant has its own class body.
		return getInitialSelectedWindow().getDeclaringClass().getEnumConstants();
	}

	protected void clearALLPageViewHeirarchyStatesExcept(STATE pageState) {
		// clear the hierarchy state of all pages except the given one
		STATE[] states = getPossiblePageStates();
		// Every constant except the given one has its cached hierarchy cleared; a null pageState
		// clears them all.
		for (Enum<?> state : states) {
			if (state != pageState)
				clearPageViewHeirarchyState((STATE) state);
		}

	}

	/**
	 * Dialog callback hooks; by default no dialog id is claimed and both click handlers do
	 * nothing.
	 */
	public boolean respondsToDialog(int dialogId) {
		return false;
	}

	public void positiveActionDialogClick(int dialogId, String... dialogMessages) {

	}

	public void negativeActionDialogClick(int dialogId, String... dialogMessages) {
	}

	/**
	 * Rebuilds the current page; with IMMEDIATE_REPLACEMENT no animation runs and the ids are not
	 * swapped.
	 */
	public void refreshCurrentState() {
		configurePage(getCurrentState(), ShiftStyle.IMMEDIATE_REPLACEMENT);
	}

	public void refreshCurrentState(ShiftStyle style) {
		configurePage(getCurrentState(), style);
	}

	/**
	 * allows you to have a button that selects the provide STATE
	 * 
	 * @param relativeLayout
	 *            - layout that contain the button you are configuring
	 * @param viewResourceId
	 *            - button to be configured
	 * @param state
	 *            - action state of page to go to after button is clicked
	 * @param shiftStyle
	 *            - shiftStyle to dynamic UI change of page
	 */
	public void configureButtonToGoToState(final ViewGroup relativeLayout,
			final int viewResourceId, final STATE state, final ShiftStyle shiftStyle) {
		// A text resource of 0 leaves the button's existing text unchanged.
		configureButtonToGoToState(relativeLayout, viewResourceId, 0, state, shiftStyle);
	}

	/**
	 * allows you to have a button that selects the provide STATE
	 * 
	 * @param relativeLayout
	 *            - layout that contain the button you are configuring
	 * @param viewResourceId
	 *            - button to be configured
	 * @param buttonTextRes
	 *            - optional resourceId of the button to have the callers text
	 *            updated
	 * @param state
	 *            - action state of page to go to after button is clicked
	 * @param shiftStyle
	 *            - shiftStyle to dynamic UI change of page
	 */
	public void configureButtonToGoToState(final ViewGroup relativeLayout,
			final int viewResourceId, final int buttonTextRes, final STATE state,
			final ShiftStyle shiftStyle) {
		// The id must exist inside the given layout and refer to a Button; otherwise the cast or
		// the listener call throws.
		final Button button = (Button) relativeLayout.findViewById(viewResourceId);
		if (buttonTextRes > 0)
			button.setText(buttonTextRes);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the button for the page already shown does nothing; otherwise the
				// keyboard is closed before the page changes.
				if (getCurrentState() != state) {
					getActivityOnScreen().closeKeyboard();
					configurePage(state, shiftStyle);
				}
			}
		});

	}

	/**
	 * Returns false by default, leaving the back action to the caller.
	 */
	@Override
	public boolean currentPageGoBack() {
		return false;
	}

}
