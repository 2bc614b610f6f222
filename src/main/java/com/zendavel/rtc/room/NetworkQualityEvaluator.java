/*
 * Scores network quality on a 1 to 3 scale. The score starts from the round-trip time of the
 * active ICE candidate pair. It is then lowered by how many resolution buckets each local video
 * stream's sent height falls below its capture height. A parse failure in the resolution step is
 * logged and keeps whatever score was reached so far. The result is clamped to 1..3.
 */
package com.zendavel.rtc.room;

import java.util.Map;

class NetworkQualityEvaluator {
    private static final RtcLogger log = RtcLogger.getInstance(NetworkQualityEvaluator.class);

    static int estimateQuality(StatsReport statsReport) {
        // Stays at 2 when no candidate pair is marked active.
        int networkQuality = 2;

        // RTT
        Iterable<IceCandidatePairStats> iceCandidatePairStatsList = statsReport.getIceCandidatePairStats();
        // If several pairs are active, the last one iterated sets the score.
        for (IceCandidatePairStats iceCandidatePairStats: iceCandidatePairStatsList) {
            if (iceCandidatePairStats.activeCandidatePair == false) continue;

            // Under 80 gives 3, 80 to 199 gives 2, and 200 or more gives 1.
            if (iceCandidatePairStats.currentRoundTripTime < 80) {
                networkQuality = 3;
            } else if (iceCandidatePairStats.currentRoundTripTime < 200) {
                networkQuality = 2;
            } else {
                networkQuality = 1;
            }
        }

        // capture resolution vs. sent resolution
        try {
            for (Map.Entry<String, LocalVideoStats> entry : statsReport.getLocalVideoStats().entrySet()) {
                // 240p|360p|480p|720p|1080p
                int captureHeight = Integer.valueOf(entry.getValue().captureResolution.split("x")[1]);
                // Heights map to buckets 0..4 (up to 240, 360, 480, 720, and above 720 is 4); a
                // string without an "x"-separated height throws, and the catch takes over.
                int captureIndex = 4;
                if (captureHeight <= 240) {
                    captureIndex = 0;
                } else if (captureHeight <= 360) {
                    captureIndex = 1;
                } else if (captureHeight <= 480) {
                    captureIndex = 2;
                } else if (captureHeight <= 720) {
                    captureIndex = 3;
                }

                int resolutionHeight = Integer.valueOf(entry.getValue().resolution.split("x")[1]);
                int resolutionIndex = 4;
                if (resolutionHeight <= 240) {
                    resolutionIndex = 0;
                } else if (resolutionHeight <= 360) {
                    resolutionIndex = 1;
                } else if (resolutionHeight <= 480) {
                    resolutionIndex = 2;
                } else if (resolutionHeight <= 720) {
                    resolutionIndex = 3;
                }

                // Example: capture 720 (bucket 3) sent at 360 (bucket 1) subtracts 2, turning an
                // RTT score of 3 into 1; a sent bucket above capture adds instead, and deductions
                // accumulate across streams.
                networkQuality -= (captureIndex - resolutionIndex);
            }
        } catch (Exception e) {
            log.errorMessage(e + "");
        }

        // Needed because summed deductions can go below 1 and increases can exceed 3.
        if (networkQuality < 1) networkQuality = 1;
        if (networkQuality > 3) networkQuality = 3;

        return networkQuality;
    }
}
