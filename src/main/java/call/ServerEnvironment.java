/*
 * Chooses the server address from device build fields and system properties. getEnvironment reads
 * a system property only on devices whose model contains "AfoBot" and otherwise answers "prod".
 * getBaseUrl and getStagingUrl map that environment to an address, and the koimeeter.server
 * property overrides both. The push flags are fixed constants read by ApiClient and PeerClient.
 */
package call;

import com.zendavel.koimeeter.data.source.remote.ServerUrl;

import android.os.Build;

import java.lang.reflect.Method;

class ServerEnvironment {

    /**
     * Reads a hidden android.os.SystemProperties value by reflection; any failure is printed and
     * yields "", which the address methods send to their default branch.
     */
    private static String getSystemProperty(String key, String def) {
        String ret = "";
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getDeclaredMethod("get", String.class, String.class);
            ret = (String) get.invoke(SystemProperties, key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The system property koimeeter.server (e.g. http://127.0.0.1:8099), when set, takes the place
     * of scheme and host of every address below; the addresses have no path of their own.
     */
    private static String server() {
        return System.getProperty(ServerUrl.PROPERTY);
    }

    /**
     * Example: an AfoBot model with the property unset gives "alpha"; "Production" is lowercased
     * and becomes "prod"; any other model gives "prod".
     */
    static String getEnvironment() {
        String env = Build.MODEL.contains("AfoBot")
                ? getSystemProperty("persist.sys.site_type", "alpha").toLowerCase()
                : "prod";
        return env.equals("production") ? "prod" : env;
    }

    public static String getBaseUrl() {
        if (server() != null) return server();
        // Only dev checks for an emulator; unknown environments fall to the test address.
        switch (getEnvironment()) {
            case "alpha":
                return "https://peer-test.service.example";
            case "prod":
                return "https://peer.service.example";
            case "dev":
                String fingerprint = Build.FINGERPRINT;
                // an emulator reaches the host machine through 10.0.2.2
                if (fingerprint.startsWith("generic")
                        || fingerprint.startsWith("unknown")
                        || Build.MODEL.contains("google_sdk")
                        || Build.MODEL.contains("Emulator")
                        || Build.MODEL.contains("Android SDK built for x86")
                        || Build.MANUFACTURER.contains("Genymotion")
                        || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                        || "google_sdk".equals(Build.PRODUCT)) {
                    return "http://10.0.2.2:8080";
                }
                return "https://peer-sandbox.service.example";
            default:
                return "https://peer-test.service.example";
        }
    }

    /**
     * Same override and environments as getBaseUrl, but alpha and unknown environments map to the
     * preview address, and dev never switches to the emulator host.
     */
    public static String getStagingUrl() {
        if (server() != null) return server();
        switch (getEnvironment()) {
            case "alpha":
                return "https://peer-preview.service.example";
            case "prod":
                return "https://peer.service.example";
            case "dev":
                return "https://peer-sandbox.service.example";
            default:
                return "https://peer-preview.service.example";
        }
    }

    /**
     * Constant true, so checkIn always reports push type qcloud.
     */
    public static boolean isQcloudPush() {
        return true;
    }

    /**
     * Constant false, so ApiClient always takes getBaseUrl().
     */
    public static boolean isFcmPush() {
        return false;
    }
}
