package com.zendavel.rtc.room;

/**
 * Listener interface to notify remote peer activity.
 */
public interface Listener$RemotePeerListener {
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
