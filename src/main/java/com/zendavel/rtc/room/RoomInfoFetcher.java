/*
 * Fetches room connection details with an authenticated HTTP GET and parses the JSON body into a
 * RoomInfo. A RoomInfo holds the room name, token and URL list plus ICE server user, password and
 * URLs. start2 runs fetch on a new thread, and fetch can also be called directly. Results go to
 * the callback on whichever thread ran fetch: onRoomInfo on success, or onError on a non-200
 * status or an I/O or JSON failure.
 */
package com.zendavel.rtc.room;

import com.zendavel.koimeeter.data.source.remote.ServerUrl;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RoomInfoFetcher {
    private static final RtcLogger log = RtcLogger.getInstance(RoomInfoFetcher.class);

    protected final Callback callback;
    protected final String url;
    protected final String accessToken;

    interface Callback {
        void onRoomInfo(RoomInfo roomInfo);
        void onError(String message);
    }

    /**
     * Non-static inner class, so each instance is tied to a fetcher; absent JSON sections leave
     * names, tokens and credentials empty and URL lists null.
     */
    class RoomInfo {
        public String roomName;
        public String roomToken;
        public List<String> roomUrls;

        public String iceUser;
        public String icePassword;
        public List<String> iceUrls;

        public RoomInfo(String roomName, String roomToken, List<String> roomUrls, String iceUser, String icePassword, List<String> iceUrls) {
            this.roomName = roomName;
            this.roomToken = roomToken;
            this.roomUrls = roomUrls;

            this.iceUser = iceUser;
            this.icePassword = icePassword;
            this.iceUrls = iceUrls;
        }
    }

    public RoomInfoFetcher(String downstreamUrl, String token, Callback callback) {
        // With a downstream URL the fixed path is appended to it; otherwise the built-in endpoint
        // passed through ServerUrl.of is used.
        url = (downstreamUrl != null) ? downstreamUrl + "/restful/v2/room/connectinfo" : ServerUrl.of("https://signal-master.api.example/restful/v2/room/connectinfo");
        accessToken = token;

        this.callback = callback;
    }

    protected static String readStream(InputStream input) {
        // The \\A delimiter matches only at input start, so next() returns the whole stream as one
        // token; an empty stream yields an empty string.
        final Scanner scanner = new Scanner(input, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * Callbacks then run on this new thread, not on the caller's.
     */
    public void start2() {
        new Thread(this::fetch).start();
    }

    public void fetch() {
        HttpURLConnection conn = null;
        try {
            log.debug("url: " + url);
            URL requestURL = new URL(url);
            conn = (HttpURLConnection) requestURL.openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            // Connect and read each time out after 8000 ms; a timeout surfaces as an IOException
            // routed to onError.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestProperty("Authorization", "Bearer " + accessToken);

            // getResponseCode sends the request, and any code but 200, including other 2xx codes,
            // is reported as an error.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                log.debug("response " +  status + " " + conn.getResponseMessage());
                conn.disconnect();
                callback.onError("response code: " + status);
                return;
            }

            String text;
            try (InputStream input = conn.getInputStream()) {
                text = readStream(input);
            }
            conn.disconnect();

            log.debug("response length: " + text.length());

            // A body that isn't a JSON object throws JSONException, which reaches onError; missing
            // "room" or "ice_servers" keys are tolerated.
            JSONObject jsonObject = new JSONObject(text);
            JSONObject jsonRoom = jsonObject.optJSONObject("room");
            String roomName = "";
            String roomToken = "";
            // Stays null, not empty, when "room" or its "urls" array is absent, so callers must
            // check before iterating.
            List<String> roomUrls = null;
            if (jsonRoom != null) {
                roomName = jsonRoom.optString("name");
                roomToken = jsonRoom.optString("token");

                JSONArray array = jsonRoom.optJSONArray("urls");
                if (array != null) {
                    roomUrls = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is stringified, so non-string entries arrive as their JSON
                        // text.
                        roomUrls.add(array.get(i).toString());
                    }
                }
            }

            String iceUser = "";
            String icePassword = "";
            List<String> iceUrls = null;
            JSONObject jsonIceServers = jsonObject.optJSONObject("ice_servers");
            if (jsonIceServers != null) {
                iceUser = jsonIceServers.optString("user");
                icePassword = jsonIceServers.optString("password");

                JSONArray array = jsonIceServers.optJSONArray("urls");
                if (array != null) {
                    iceUrls = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        iceUrls.add(array.get(i).toString());
                    }
                }
            }
            // Logs only whether a token came back, never the token itself.
            log.debug("roomToken present: " + !roomToken.isEmpty());

            callback.onRoomInfo(new RoomInfo(roomName, roomToken, roomUrls, iceUser, icePassword, iceUrls));
        } catch (IOException | JSONException e) {
            // onError gets the full stack trace text, not just the exception message.
            callback.onError(Log.getStackTraceString(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
