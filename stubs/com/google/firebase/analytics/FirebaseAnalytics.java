// Stand-in for Firebase Analytics. The real library needs a Firebase project config and Google
// Play services, which can't be had here. This one sends nothing; it only keeps the collection
// switch the app sets, so it can be read back.
package com.google.firebase.analytics;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    /** The single instance; used by the Firebase.analytics extension property. */
    public static FirebaseAnalytics getInstance() {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public boolean isAnalyticsCollectionEnabled() {
        return collectionEnabled;
    }
}
