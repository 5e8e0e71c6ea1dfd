// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves: every ad loads blank, with no network.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {

    int getLatency();

    State getInitializationState();

    String getDescription();

    enum State {
        NOT_READY,
        READY
    }
}
