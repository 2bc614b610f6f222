// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. The real library needs a
// Firebase project config and Google Play services, which can't be had here. This one is a plain
// android.app.Service: nothing binds to it, onMessageReceived and onNewToken do nothing until a
// subclass overrides them, and messages reach it through dispatch(RemoteMessage) or
// FirebaseMessaging.deliver(Context, Map).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** The instance between onCreate and onDestroy, told about new tokens by FirebaseMessaging. */
    private static volatile FirebaseMessagingService running;

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public void onDestroy() {
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called for each message handed to this service. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when FirebaseMessaging makes a new token while this service is created. */
    public void onNewToken(String token) {
    }

    /**
     * Hands one message to this service as the messaging system would, on the caller's thread.
     * For a fully set up instance under Robolectric, create the service with
     * Robolectric.buildService(...).create().get() and call this.
     */
    public void dispatch(RemoteMessage message) {
        onMessageReceived(message);
    }

    /**
     * Gives an instance made by reflection its base context. Only the base context is set:
     * getApplication() stays null on such an instance.
     */
    void attachContext(Context context) {
        attachBaseContext(context);
    }

    static FirebaseMessagingService running() {
        return running;
    }
}
