package com.zendavel.rtc.room;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Holds the listener interfaces of the room SDK. Room.connect takes the room, remote peer and
 * remote data listeners; the others are passed to Room, ConnectParameters and
 * CameraCaptureManager.
 */
public interface Listener {
    /**
     * Listener interface to notify the room's connection state and its peers.
     */
    interface RoomListener {
        /**
         * Fired when signaling is open and the room is joined.
         * @param  room    The room that connected.
         */
        void onConnected(Room room);

        /**
         * Fired when the room could not be joined, for example because the room information could
         * not be fetched or the access token is invalid.
         * @param  room    The room that failed.
         * @param  ex      The reason.
         */
        void onConnectionFailed(Room room, RoomException ex);

        /**
         * Fired once the room has been torn down, after disconnect or when signaling closes.
         * @param  room    The room that disconnected.
         * @param  ex      The reason, or null for an ordinary disconnect.
         */
        void onDisconnected(Room room, RoomException ex);

        /**
         * Fired when the connection to a remote peer is up.
         * @param  room          The room of the peer.
         * @param  remotePeer    The remote peer that connected.
         */
        void onPeerConnected(Room room, RemotePeer remotePeer);

        /**
         * Fired when a remote peer leaves or its connection fails.
         * @param  room          The room of the peer.
         * @param  remotePeer    The remote peer that disconnected.
         */
        void onPeerDisconnected(Room room, RemotePeer remotePeer);
    }

    /**
     * Listener interface to notify remote peer activity.
     */
    interface RemotePeerListener {
        /**
         * Fired when a remote audio track is enabled.
         * @param  remotePeer          The remote peer affected.
         * @param  remoteAudioTrack    The remote audio track that became enabled.
         */
        void onAudioTrackEnabled(RemotePeer remotePeer, RemoteAudioTrack remoteAudioTrack);

        /**
         * Fired when a remote audio track is disabled.
         * @param  remotePeer          The remote peer affected.
         * @param  remoteAudioTrack    The remote audio track that became disabled.
         */
        void onAudioTrackDisabled(RemotePeer remotePeer, RemoteAudioTrack remoteAudioTrack);

        /**
         * Fired when a remote video track is enabled.
         * @param  remotePeer          The remote peer affected.
         * @param  remoteVideoTrack    The remote video track that became enabled.
         */
        void onVideoTrackEnabled(RemotePeer remotePeer, RemoteVideoTrack remoteVideoTrack);

        /**
         * Fired when a remote video track is disabled.
         * @param  remotePeer          The remote peer affected.
         * @param  remoteVideoTrack    The remote video track that became disabled.
         */
        void onVideoTrackDisabled(RemotePeer remotePeer, RemoteVideoTrack remoteVideoTrack);

        /**
         * Fired when a remote data track is enabled.
         * @param  remotePeer          The remote peer affected.
         * @param  remoteDataTrack    The remote data track that became enabled.
         */
        void onDataTrackEnabled(RemotePeer remotePeer, RemoteDataTrack remoteDataTrack);

        /**
         * Fired when a remote data track is disabled.
         * @param  remotePeer          The remote peer affected.
         * @param  remoteDataTrack    The remote data track that became disabled.
         */
        void onDataTrackDisabled(RemotePeer remotePeer, RemoteDataTrack remoteDataTrack);
        /**
         * Fired whenever a remote peer's VAD state changes.
         * @param remotePeer The remote peer affected.
         * @param value  the new value for the the remote peer's VAD.
         */
        void onVADActivity(RemotePeer remotePeer, int value);
    }

    /**
     * Listener interface to receive the messages of remote data tracks.
     */
    interface RemoteDataListener {
        /**
         * Fired for a text message.
         * @param  remotePeer         The sending peer.
         * @param  remoteDataTrack    The data track the message came on.
         * @param  message            The message, decoded as UTF-8.
         */
        void onMessage(RemotePeer remotePeer, RemoteDataTrack remoteDataTrack, String message);

        /**
         * Fired for a binary message.
         * @param  remotePeer         The sending peer.
         * @param  remoteDataTrack    The data track the message came on.
         * @param  buffer             The message bytes.
         */
        void onMessage(RemotePeer remotePeer, RemoteDataTrack remoteDataTrack, ByteBuffer buffer);
    }

    /**
     * Listener interface for the connection statistics, registered with
     * Room.registerStatsListener.
     */
    interface StatsListener {
        /**
         * Fired when the reason that limits the sent video quality changes.
         * @param  reason    WebRTC's qualityLimitationReason, such as "none", "cpu" or "bandwidth".
         */
        void onQualityLimitation(String reason);

        /**
         * Fired with the periodic statistics of one remote peer's connection.
         * @param  statsReport    The statistics.
         */
        void onStats(StatsReport statsReport);

        /**
         * Fired with the periodic bitrates and loss rates of a connection.
         * @param  transportStats    The transport statistics.
         */
        void onTransportStats(TransportStats transportStats);
    }

    /**
     * Listener interface for the RTC event log records of a room, set through
     * ConnectParameters.
     */
    interface RtcEventLogListener {
        /**
         * Fired once the room is disconnected, with one record per remote peer the room had.
         * @param  rtcEventLogData    The records.
         */
        void onDispatch(List<RtcEventLogData> rtcEventLogData);
    }

    /**
     * Listener interface for CameraCaptureManager.switchCamera.
     */
    interface CameraSwitchListener {
        /**
         * Fired when the capturer uses the other camera.
         * @param  isFrontCamera    True if the camera now used faces the front.
         */
        void onCameraSwitchDone(boolean isFrontCamera);

        /**
         * Fired when the camera could not be switched.
         * @param  message    The reason.
         */
        void onCameraSwitchError(String message);
    }
}
