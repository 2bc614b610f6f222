package com.zendavel.rtc.room;

import java.util.Map;

/**
 * The local participant of a room and the tracks it sends. Each map is keyed by track name and is
 * null when no track of that kind was given in ConnectParameters.
 */
public interface LocalPeer {
    /**
     * @return The local peer's identity, taken from the access token.
     */
    String getId();

    Map<String, LocalAudioTrack> getAudioTracks();

    Map<String, LocalVideoTrack> getVideoTracks();

    Map<String, LocalDataTrack> getDataTracks();
}
