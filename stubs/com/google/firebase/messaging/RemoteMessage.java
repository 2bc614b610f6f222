// Stand-in for Firebase Cloud Messaging's RemoteMessage. The real library needs a Firebase
// project config and Google Play services, which can't be had here. This one is a plain holder
// of the data payload of one push message.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    /** Makes a message with a copy of the given data payload; null means an empty payload. */
    public RemoteMessage(Map<String, String> data) {
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    /** The data payload, never null, not modifiable. */
    public Map<String, String> getData() {
        return data;
    }
}
