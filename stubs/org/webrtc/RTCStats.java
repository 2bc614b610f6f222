// Stand-in for org.webrtc (the native media engine is not available here).
// One entry of an RTCStatsReport: id, type, timestamp in microseconds and named members.
package org.webrtc;

import java.util.Map;

public class RTCStats {
    private final double timestampUs;
    private final String type;
    private final String id;
    private final Map<String, Object> members;

    public RTCStats(long timestampUs, String type, String id, Map<String, Object> members) {
        this.timestampUs = timestampUs;
        this.type = type;
        this.id = id;
        this.members = members;
    }

    public double getTimestampUs() {
        return timestampUs;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getMembers() {
        return members;
    }

    @Override
    public String toString() {
        return "{ timestampUs: " + timestampUs + ", type: " + type + ", id: " + id + ", "
                + members + " }";
    }
}
