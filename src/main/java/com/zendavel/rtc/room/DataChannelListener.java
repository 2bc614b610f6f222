/*
 * Receives data channel buffers, each paired with a peer id string.
 */
package com.zendavel.rtc.room;

import org.webrtc.DataChannel;

interface DataChannelListener {
    void onData(String peerId, DataChannel.Buffer buffer);
}
