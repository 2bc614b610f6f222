package common;

import com.zendavel.koimeeter.data.source.remote.ServerUrl;

/**
 * The server environment the app talks to: its name, recorded with the RTC event logs, and the
 * base URL of its signaling server, where the room SDK fetches room connection info.
 */
public final class AppConfig {
    private static final String ENV = "production";
    private static final String BASE_URL = "https://signal-master.api.example";

    private AppConfig() {
    }

    public static String env() {
        return ENV;
    }

    public static String baseUrl() {
        return ServerUrl.of(BASE_URL);
    }
}
