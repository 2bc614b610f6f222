package com.zendavel.rtc.room;

import java.util.Map;

/**
 * A remote participant of a room and the tracks it sends. Each map is keyed by track name and is
 * null until the first track of that kind arrives.
 */
public interface RemotePeer {
    /**
     * @return The remote peer's identity.
     */
    String getId();

    Map<String, RemoteAudioTrack> getAudioTracks();

    Map<String, RemoteVideoTrack> getVideoTracks();

    Map<String, RemoteDataTrack> getDataTracks();
}
