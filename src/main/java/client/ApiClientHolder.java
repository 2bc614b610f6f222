package client;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * One per process. Holds the headers every call.PeerClient request carries, and two flags kept in
 * the "peer_client" prefs: whether this peer has checked in with the peer service, and whether it
 * is bound to this device (RTC binding). Both flags survive restarts until clear().
 */
public class ApiClientHolder {

    private static ApiClientHolder instance;

    private final SharedPreferences prefs;
    /**
     * Mutable, because ApiClient adds Content-Type to the map it is given.
     */
    private final Map<String, String> headers = new HashMap<>();

    private ApiClientHolder(Context context) {
        prefs = context.getSharedPreferences("peer_client", Context.MODE_PRIVATE);
    }

    public static synchronized ApiClientHolder getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClientHolder(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The headers passed to PeerClient.create.
     */
    public Map<String, String> config() {
        return headers;
    }

    public boolean isCheckedIn() {
        return prefs.getBoolean("checked_in", false);
    }

    public void setCheckedIn(boolean checkedIn) {
        prefs.edit().putBoolean("checked_in", checkedIn).apply();
    }

    public boolean isRtcBound() {
        return prefs.getBoolean("rtc_bound", false);
    }

    public void setBound(boolean bound) {
        prefs.edit().putBoolean("rtc_bound", bound).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
