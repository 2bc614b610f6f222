// Stand-in for Firebase Cloud Messaging's FirebaseMessaging. The real library needs a Firebase
// project config and Google Play services, which can't be had here. This one keeps a random
// token in memory, made once per process and again after deleteToken, and returns it in already
// completed tasks (com.google.android.gms:play-services-tasks). deliver(Context, Map) hands a
// message to the app's messaging service, for tests and for what stands in for the push server;
// fetchPushes(Context) takes the messages the stub server (system property koimeeter.server) has
// queued for the token and delivers each.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
     * Takes the messages queued for this process's token from the push queue of the server named
     * by the system property koimeeter.server (GET {server}/push/{token}, which answers a JSON
     * array of string maps and empties the queue) and hands each, in order, to deliver. Blocks on
     * the caller's thread. Nothing is asked while there is no token or the property is unset.
     *
     * @return how many messages were delivered
     * @throws IOException when the server can't be reached, answers an error or sends no array
     */
    public int fetchPushes(Context context) throws IOException {
        String current;
        synchronized (this) {
            current = token;
        }
        String server = System.getProperty("koimeeter.server");
        if (current == null || server == null || server.isEmpty()) {
            return 0;
        }
        URL url = new URL(server.replaceAll("/+$", "") + "/push/"
                + URLEncoder.encode(current, StandardCharsets.UTF_8.name()));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        String text;
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("GET " + url + " answered " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                text = out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
        List<Map<String, String>> messages = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, String> data = new HashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, object.getString(key));
                }
                messages.add(data);
            }
        } catch (JSONException e) {
            throw new IOException("GET " + url + " sent no list of messages", e);
        }
        for (Map<String, String> data : messages) {
            deliver(context, data);
        }
        return messages.size();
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
