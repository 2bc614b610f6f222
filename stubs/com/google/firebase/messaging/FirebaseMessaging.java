// Stand-in for Firebase Cloud Messaging's FirebaseMessaging. The real library needs a Firebase
// project config and Google Play services, which can't be had here. This one keeps a random
// token in memory, made once per process and again after deleteToken, and returns it in already
// completed tasks (com.google.android.gms:play-services-tasks). deliver(Context, Map) hands a
// message to the app's messaging service, for tests and for what stands in for the push server.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseMessaging {

    /** The intent action with which the app declares its messaging service in the manifest. */
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * A completed task with this process's token. The first call after start-up or after
     * deleteToken makes a new one and tells the created messaging service, if any, through
     * onNewToken.
     */
    public Task<String> getToken() {
        String current;
        boolean made = false;
        synchronized (this) {
            if (token == null) {
                token = UUID.randomUUID().toString();
                made = true;
            }
            current = token;
        }
        FirebaseMessagingService service = FirebaseMessagingService.running();
        if (made && service != null) {
            service.onNewToken(current);
        }
        return Tasks.forResult(current);
    }

    /** Drops the token, so the next getToken makes a new one. Returns a completed task. */
    public Task<Void> deleteToken() {
        synchronized (this) {
            token = null;
        }
        return Tasks.forResult(null);
    }

    /**
     * Hands a message with the given data to the app's messaging service, on the caller's thread.
     * The service is the class the manifest declares with the MESSAGING_EVENT action. A new
     * instance is made by reflection, given the application context as its base context and then
     * only onMessageReceived: no onCreate or onDestroy, so it is never the service that
     * getToken tells about new tokens. Its getApplication() is null; a test that needs it builds
     * the service with Robolectric and calls dispatch(RemoteMessage) instead.
     *
     * @throws IllegalStateException when no such service is declared or it can't be made
     */
    public static void deliver(Context context, Map<String, String> data) {
        Intent intent = new Intent(MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        if (found == null || found.isEmpty()) {
            throw new IllegalStateException("No service declared for " + MESSAGING_EVENT);
        }
        ServiceInfo info = found.get(0).serviceInfo;
        FirebaseMessagingService service;
        try {
            Class<?> type = Class.forName(info.name, true, context.getClassLoader());
            service = (FirebaseMessagingService) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot make messaging service " + info.name, e);
        }
        service.attachContext(context.getApplicationContext());
        service.dispatch(new RemoteMessage(data));
    }
}
