/*
 * Receives local track enable changes, tagged with the room id and track name.
 */
package com.zendavel.rtc.room;

interface TrackEnableListener {
    void onVideoTrackStateChanged(String peerId, String trackId, boolean enabled);
    void onAudioTrackStateChanged(String peerId, String trackId, boolean enabled);
}
