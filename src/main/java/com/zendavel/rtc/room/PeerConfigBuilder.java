/*
 * Builds the media parameters that every peer connection of a room uses, from ConnectParameters.
 * Codec names become strings, and the audio start and maximum video bitrates pass through
 * unchanged. The video floor is zero, the degradation preference is mapped to WebRTC's enum, and
 * an event-log directory under the app's files directory is set only when an event log config is
 * present.
 */
package com.zendavel.rtc.room;

import android.content.Context;

import java.io.File;

import org.webrtc.RtpParameters;

/**
 * Turns the media preferences of ConnectParameters into the parameters every peer connection of a
 * room is made with.
 */
class PeerConfigBuilder {
    /**
     * Used only to find the app's files directory for event logs.
     */
    private final Context context;

    PeerConfigBuilder(Context context) {
        this.context = context;
    }

    PeerConnectionWrapper.PeerConnectionParams build(ConnectParameters connectParameters) {
        AudioCodec audioCodec = connectParameters.getPreferredAudioCodec();
        VideoCodec videoCodec = connectParameters.getPreferredVideoCodec();
        // Event logs go to the app's files, one file per connection.
        File rtcEventLogDir = (connectParameters.getRtcEventLogConfig() != null)
                ? new File(context.getFilesDir(), "rtc_event_logs") : null;
        // Argument order must match the PeerConnectionParams constructor; a null codec keeps
        // WebRTC's own codec order.
        return new PeerConnectionWrapper.PeerConnectionParams(
                (audioCodec != null) ? audioCodec.toString() : null,
                (videoCodec != null) ? videoCodec.toString() : null,
                connectParameters.getStartAudioBitrate(),
                connectParameters.getMaxVideoBitrate(),
                // ConnectParameters sets no floor for the video bitrate.
                0,
                toRtpDegradationPreference(connectParameters.getDegradationPreference()),
                rtcEventLogDir);
    }

    private static RtpParameters.DegradationPreference toRtpDegradationPreference(
            DegradationPreference degradationPreference) {
        // A null preference falls back to BALANCED, the same as the default branch.
        if (degradationPreference == null) {
            return RtpParameters.DegradationPreference.BALANCED;
        }
        switch (degradationPreference) {
            case MAINTAIN_RESOLUTION:
                return RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION;
            case MAINTAIN_FRAMERATE:
                return RtpParameters.DegradationPreference.MAINTAIN_FRAMERATE;
            // The RTP enum spells this value DISABLED.
            case DISABLE:
                return RtpParameters.DegradationPreference.DISABLED;
            case BALANCED:
            default:
                return RtpParameters.DegradationPreference.BALANCED;
        }
    }
}
