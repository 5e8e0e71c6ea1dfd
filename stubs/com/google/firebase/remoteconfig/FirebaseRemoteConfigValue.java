// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which no registry here serves: the published parameters are read from a template file.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {

    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
