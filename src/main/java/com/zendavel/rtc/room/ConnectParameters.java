package com.zendavel.rtc.room;

import java.util.List;

/**
 * What Room.connect joins a room with: the access token, the server, the local tracks to send and
 * the media preferences. Built with ConnectParameters.Builder.
 */
public class ConnectParameters {
    private final String accessToken;
    private final String serverUrl;
    private final List<LocalAudioTrack> audioTracks;
    private final List<LocalVideoTrack> videoTracks;
    private final List<LocalDataTrack> dataTracks;
    private final AudioCodec preferredAudioCodec;
    private final VideoCodec preferredVideoCodec;
    private final int maxVideoBitrate;
    private final int startAudioBitrate;
    private final DegradationPreference degradationPreference;
    private final RtcEventLogConfig rtcEventLogConfig;

    private ConnectParameters(Builder builder) {
        this.accessToken = builder.accessToken;
        this.serverUrl = builder.serverUrl;
        this.audioTracks = builder.audioTracks;
        this.videoTracks = builder.videoTracks;
        this.dataTracks = builder.dataTracks;
        this.preferredAudioCodec = builder.preferredAudioCodec;
        this.preferredVideoCodec = builder.preferredVideoCodec;
        this.maxVideoBitrate = builder.maxVideoBitrate;
        this.startAudioBitrate = builder.startAudioBitrate;
        this.degradationPreference = builder.degradationPreference;
        this.rtcEventLogConfig = builder.rtcEventLogConfig;
    }

    /**
     * The JWT that authorises the connection; its grant names the local identity and the room.
     */
    String getAccessToken() {
        return this.accessToken;
    }

    /**
     * The base URL of the signaling server, or null for the default one.
     */
    String getServerUrl() {
        return this.serverUrl;
    }

    /**
     * Null when no audio track is sent.
     */
    List<LocalAudioTrack> getAudioTracks() {
        return this.audioTracks;
    }

    /**
     * Null when no video track is sent.
     */
    List<LocalVideoTrack> getVideoTracks() {
        return this.videoTracks;
    }

    /**
     * Null when no data track is sent.
     */
    List<LocalDataTrack> getDataTracks() {
        return this.dataTracks;
    }

    /**
     * Null when WebRTC's own codec order is kept.
     */
    AudioCodec getPreferredAudioCodec() {
        return this.preferredAudioCodec;
    }

    /**
     * Null when WebRTC's own codec order is kept.
     */
    VideoCodec getPreferredVideoCodec() {
        return this.preferredVideoCodec;
    }

    /**
     * In kbps; 0 means no limit.
     */
    int getMaxVideoBitrate() {
        return this.maxVideoBitrate;
    }

    /**
     * In kbps; 0 means WebRTC's default.
     */
    int getStartAudioBitrate() {
        return this.startAudioBitrate;
    }

    DegradationPreference getDegradationPreference() {
        return this.degradationPreference;
    }

    /**
     * Media is always encrypted with DTLS-SRTP.
     */
    boolean isDtlsEnabled() {
        return true;
    }

    /**
     * Null when no RTC event log is kept.
     */
    RtcEventLogConfig getRtcEventLogConfig() {
        return this.rtcEventLogConfig;
    }

    /**
     * Asks for a WebRTC event log of every remote peer connection; the listener gets the records
     * when the room disconnects.
     */
    public static class RtcEventLogConfig {
        private final Listener.RtcEventLogListener rtcEventLogListener;

        public RtcEventLogConfig(Listener.RtcEventLogListener rtcEventLogListener) {
            this.rtcEventLogListener = rtcEventLogListener;
        }

        Listener.RtcEventLogListener getRtcEventLogListener() {
            return this.rtcEventLogListener;
        }
    }

    public static class Builder {
        private final String accessToken;
        private String serverUrl;
        private List<LocalAudioTrack> audioTracks;
        private List<LocalVideoTrack> videoTracks;
        private List<LocalDataTrack> dataTracks;
        private AudioCodec preferredAudioCodec;
        private VideoCodec preferredVideoCodec;
        private int maxVideoBitrate;
        private int startAudioBitrate;
        private DegradationPreference degradationPreference = DegradationPreference.BALANCED;
        private RtcEventLogConfig rtcEventLogConfig;

        /**
         * @param accessToken The JWT that authorises the connection.
         */
        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        /**
         * @param baseUrl The base URL of the signaling server.
         */
        public Builder baseUrl(String baseUrl) {
            this.serverUrl = baseUrl;
            return this;
        }

        public Builder audioTracks(List<LocalAudioTrack> audioTracks) {
            this.audioTracks = audioTracks;
            return this;
        }

        public Builder videoTracks(List<LocalVideoTrack> videoTracks) {
            this.videoTracks = videoTracks;
            return this;
        }

        public Builder dataTracks(List<LocalDataTrack> dataTracks) {
            this.dataTracks = dataTracks;
            return this;
        }

        public Builder preferredAudioCodec(AudioCodec preferredAudioCodec) {
            this.preferredAudioCodec = preferredAudioCodec;
            return this;
        }

        public Builder preferredVideoCodec(VideoCodec preferredVideoCodec) {
            this.preferredVideoCodec = preferredVideoCodec;
            return this;
        }

        /**
         * @param maxVideoBitrate In kbps; 0 means no limit.
         */
        public Builder maxVideoBitrate(int maxVideoBitrate) {
            this.maxVideoBitrate = maxVideoBitrate;
            return this;
        }

        /**
         * @param startAudioBitrate In kbps; 0 means WebRTC's default.
         */
        public Builder startAudioBitrate(int startAudioBitrate) {
            this.startAudioBitrate = startAudioBitrate;
            return this;
        }

        /**
         * BALANCED unless set.
         */
        public Builder degradationPreference(DegradationPreference degradationPreference) {
            this.degradationPreference = degradationPreference;
            return this;
        }

        public Builder rtcEventLogConfig(RtcEventLogConfig rtcEventLogConfig) {
            this.rtcEventLogConfig = rtcEventLogConfig;
            return this;
        }

        public ConnectParameters build() {
            return new ConnectParameters(this);
        }
    }
}
