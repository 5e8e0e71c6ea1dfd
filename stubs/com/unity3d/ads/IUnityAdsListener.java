// Stand-in for Unity Ads 3.7 (com.unity3d.ads), which no registry here serves: every placement loads blank and shows to completion, with no network.
package com.unity3d.ads;

public interface IUnityAdsListener {

    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
