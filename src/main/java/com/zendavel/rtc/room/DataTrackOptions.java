package com.zendavel.rtc.room;

/**
 * Delivery options of a LocalDataTrack's data channels: ordered delivery, with no limit on
 * retransmit time or count (-1 leaves WebRTC's default).
 */
class DataTrackOptions {
    final boolean ordered = true;
    final int maxRetransmitTimeMs = -1;
    final int maxRetransmits = -1;
}
