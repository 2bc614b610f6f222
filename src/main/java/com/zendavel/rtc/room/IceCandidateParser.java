/*
 * Takes the IP address from an ICE candidate's SDP line, but only for server-reflexive or
 * peer-reflexive candidates; any other type returns null.
 */
package com.zendavel.rtc.room;

import org.webrtc.IceCandidate;

class IceCandidateParser {

    static String extractReflexiveAddress(IceCandidate iceCandidate) {
        String sdp = iceCandidate.sdp;
        String[] parts = sdp.split(" ");
        String candidate =parts [0];
        String component = parts[1];
        String priority = parts[3];
        // The fields are space-separated, with the address at index 4 and the type at index 7. A
        // line with fewer than eight fields throws ArrayIndexOutOfBoundsException.
        String ip = parts[4];
        String port = parts[5];
        String protocol = parts[2];
        String type = parts[7];

        if (!"srflx".equals(type) && !"prflx".equals(type)) {
            return null;
        }

        return ip;
    }

}
