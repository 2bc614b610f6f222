/*
 * Gathers parsed statistics for one local/remote id pair: audio and video stats in each direction,
 * ICE candidates, candidate pairs and a network quality value. The add methods key each map by the
 * stat's id, so a later stat with the same id replaces the earlier one. Getters return the live
 * maps and list. `toString` prints only the four media maps.
 */
package com.zendavel.rtc.room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsReport {
    private static final RtcLogger logger = RtcLogger.getInstance(StatsReport.class);
    private String localId;
    private Map<String, LocalAudioStats> localAudioStats = new HashMap<>();
    private Map<String, LocalVideoStats> localVideoStats = new HashMap<>();
    /**
     * Holds 2 until `setNetQuality` stores a computed value.
     */
    private int netQuality = 2;
    private String remoteId;
    private Map<String, RemoteAudioStats> remoteAudioStats = new HashMap<>();
    private Map<String, RemoteVideoStats> remoteVideoStats = new HashMap<>();
    private List<IceCandidatePairStats> iceCandidatePairStats = new ArrayList<>();
    /**
     * Keyed by transport id rather than candidate id, so a later candidate that shares a transport
     * replaces the earlier one.
     */
    private Map<String, IceCandidateStats> iceCandidateStats = new HashMap<>();

    public StatsReport(String localId, String remoteId) {
        this.localId = localId;
        this.remoteId = remoteId;
    }

    public void addIceCandidatePairStats(IceCandidatePairStats iceCandidatePairStats) {
        // Pairs are kept in a list, so duplicates are all retained, unlike the map-backed stats.
        this.iceCandidatePairStats.add(iceCandidatePairStats);
    }

    public void addIceCandidateStats(IceCandidateStats iceCandidateStats) {
        this.iceCandidateStats.put(iceCandidateStats.transportId, iceCandidateStats);
    }

    public void addLocalAudioStats(LocalAudioStats localAudioStats) {
        this.localAudioStats.put(localAudioStats.id, localAudioStats);
    }

    public void addLocalVideoStats(LocalVideoStats localVideoStats) {
        this.localVideoStats.put(localVideoStats.id, localVideoStats);
    }

    public void addRemoteAudioStats(RemoteAudioStats remoteAudioStats) {
        this.remoteAudioStats.put(remoteAudioStats.id, remoteAudioStats);
    }

    public void addRemoteVideoStats(RemoteVideoStats remoteVideoStats) {
        this.remoteVideoStats.put(remoteVideoStats.id, remoteVideoStats);
    }

    public List<IceCandidatePairStats> getIceCandidatePairStats() {
        return this.iceCandidatePairStats;
    }

    public Map<String, IceCandidateStats> getIceCandidateStats() {
        return this.iceCandidateStats;
    }

    public Map<String, LocalAudioStats> getLocalAudioStats() {
        return this.localAudioStats;
    }

    public String getLocalId() {
        return this.localId;
    }

    public Map<String, LocalVideoStats> getLocalVideoStats() {
        return this.localVideoStats;
    }

    public int getNetQuality() {
        return this.netQuality;
    }

    public Map<String, RemoteAudioStats> getRemoteAudioStats() {
        return this.remoteAudioStats;
    }

    public String getRemoteId() {
        return this.remoteId;
    }

    public Map<String, RemoteVideoStats> getRemoteVideoStats() {
        return this.remoteVideoStats;
    }

    public void setNetQuality(int netQuality) {
        this.netQuality = netQuality;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("StatsReport ----------\n");
        for (Map.Entry<String, LocalAudioStats> entry : this.localAudioStats.entrySet()) {
            sb.append(entry.getValue().toString());
        }
        sb.append("\n");
        for (Map.Entry<String, LocalVideoStats> entry : this.localVideoStats.entrySet()) {
            sb.append(entry.getValue().toString());
        }
        sb.append("\n");
        for (Map.Entry<String, RemoteAudioStats> entry : this.remoteAudioStats.entrySet()) {
            sb.append(entry.getValue().toString());
        }
        sb.append("\n");
        for (Map.Entry<String, RemoteVideoStats> entry : this.remoteVideoStats.entrySet()) {
            sb.append(entry.getValue().toString());
        }
        sb.append("\n");
        return sb.toString();
    }
}
