// Stand-in for Unity Ads 3.7 (com.unity3d.ads), which no registry here serves: every placement loads blank and shows to completion, with no network.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * initialize succeeds at once. A load makes the placement ready; a show reports start, then
 * completion. Load and show callbacks arrive on the main looper, both to the listener passed in
 * and to the listeners added with addListener.
 */
public class UnityAds {

    private static final List<IUnityAdsListener> listeners = new ArrayList<>();
    private static boolean initialized;
    private static boolean loaded;

    private UnityAds() {
    }

    public static boolean isSupported() {
        return true;
    }

    public static synchronized void initialize(Context context, String gameId, boolean testMode, boolean enablePerPlacementLoad) {
        initialized = true;
    }

    public static void initialize(Context context, String gameId) {
        initialize(context, gameId, false, false);
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void load(final String placementId, final IUnityAdsLoadListener loadListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (UnityAds.class) {
                    loaded = true;
                }
                loadListener.onUnityAdsAdLoaded(placementId);
                for (IUnityAdsListener listener : copyListeners()) {
                    listener.onUnityAdsReady(placementId);
                }
            }
        });
    }

    /** State of the default placement: ready once initialized and a placement has loaded. */
    public static synchronized PlacementState getPlacementState() {
        // One flag serves every placement, so any load readies all, unlike Unity Ads, which tracks
        // each placement.
        return initialized && loaded ? PlacementState.READY : PlacementState.NOT_AVAILABLE;
    }

    public static void show(Activity activity, final String placementId, final IUnityAdsShowListener showListener) {
        // No readiness check here, unlike Unity Ads, which reports a NOT_READY show failure
        // instead.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<IUnityAdsListener> added = copyListeners();
                showListener.onUnityAdsShowStart(placementId);
                for (IUnityAdsListener listener : added) {
                    listener.onUnityAdsStart(placementId);
                }
                showListener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
                for (IUnityAdsListener listener : added) {
                    listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
            }
        });
    }

    private static synchronized List<IUnityAdsListener> copyListeners() {
        return new ArrayList<>(listeners);
    }

    public enum PlacementState {
        READY,
        NOT_AVAILABLE
    }

    public enum FinishState {
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED
    }

    public enum UnityAdsLoadError {
        NO_FILL
    }

    public enum UnityAdsShowError {
        NOT_READY
    }

    public enum UnityAdsShowCompletionState {
        SKIPPED,
        COMPLETED
    }
}
