// Stand-in for org.webrtc (the native media engine is not available here).
// The sending parameters of an RtpSender: one encoding with its bitrate limits, and the
// degradation preference. They are only stored; nothing is encoded.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
    public enum DegradationPreference {
        DISABLED, MAINTAIN_FRAMERATE, MAINTAIN_RESOLUTION, BALANCED
    }

    public static class Encoding {
        /** Null means no limit. */
        public Integer maxBitrateBps;
        /** Null means no limit. */
        public Integer minBitrateBps;

        Encoding(Integer maxBitrateBps, Integer minBitrateBps) {
            this.maxBitrateBps = maxBitrateBps;
            this.minBitrateBps = minBitrateBps;
        }
    }

    public DegradationPreference degradationPreference;
    public final List<Encoding> encodings;

    RtpParameters(DegradationPreference degradationPreference, List<Encoding> encodings) {
        this.degradationPreference = degradationPreference;
        this.encodings = encodings;
    }

    /** A copy whose encodings can be changed without touching this one. */
    RtpParameters copy() {
        List<Encoding> copies = new ArrayList<>();
        for (Encoding encoding : encodings) {
            copies.add(new Encoding(encoding.maxBitrateBps, encoding.minBitrateBps));
        }
        return new RtpParameters(degradationPreference, copies);
    }
}
