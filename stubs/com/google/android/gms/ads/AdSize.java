// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves: every ad loads blank, with no network.
package com.google.android.gms.ads;

import android.content.Context;

/** Sizes in dp. */
public class AdSize {

    public static final AdSize BANNER = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** A banner as high as a standard banner; its view takes the width it is laid out in. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Width is ignored, unlike the real adaptive size.
        return BANNER;
    }

    public int getHeight() {
        return height;
    }
}
