// Stand-in for AdColony (com.adcolony.sdk), which no registry here serves: configuring does nothing; the app requests no AdColony ads.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {

    private AdColony() {
    }

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        // This always returns true and configures nothing, unlike AdColony, which starts its SDK.
        return true;
    }
}
