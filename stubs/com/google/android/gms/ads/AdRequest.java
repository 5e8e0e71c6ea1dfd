// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves: every ad loads blank, with no network.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
