package com.zendavel.rtc.room;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.webrtc.DataChannel;

/**
 * A data track sent by the local peer. Every remote peer connection gets a data channel of its own,
 * labelled with the track name, and send() writes to all of them.
 */
public class LocalDataTrack extends DataTrack implements Toggleable {
    private static final RtcLogger logger = RtcLogger.getInstance(LocalDataTrack.class);

    /**
     * Options of the channels created for this track.
     */
    DataTrackOptions options;
    /**
     * Keyed by the id of the remote peer whose connection holds the channel. Null after dispose.
     */
    private Map<String, DataChannel> channels = new HashMap<>();

    /**
     * Creates a data track with default options.
     * @param name The name of this data track; the channels are labelled with it.
     */
    public LocalDataTrack(String name) {
        this.name = name;
        this.options = new DataTrackOptions();
    }

    public String getName() {
        return this.name;
    }

    /**
     * Adds the channel made for one peer connection. A second channel for the same id replaces
     * the first.
     */
    synchronized void attachChannel(String id, DataChannel channel) {
        logger.debug("attachChannel, id: " + id + ", name: " + this.name);
        if (this.channels != null) {
            this.channels.put(id, channel);
        }
    }

    /**
     * Sends a text message on every channel of this track.
     * @param message The message, sent as UTF-8 text.
     * @return False when the track has no channel, true otherwise whatever each channel's send
     * returns.
     */
    public synchronized boolean send(String message) {
        if (this.channels == null || this.channels.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, DataChannel> entry : this.channels.entrySet()) {
            // Encoded for each channel, so every send gets its own buffer.
            ByteBuffer data = Charset.forName("UTF-8").encode(message);
            boolean sent = entry.getValue().send(new DataChannel.Buffer(data, false));
            logger.debug("send to " + entry.getKey() + ": " + sent);
        }
        return true;
    }

    /**
     * Disposes every channel. Afterwards the track has none and send returns false.
     */
    synchronized void dispose() {
        if (this.channels == null) {
            return;
        }
        for (DataChannel channel : this.channels.values()) {
            channel.dispose();
        }
        this.channels.clear();
        this.channels = null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public synchronized boolean isEnabled() {
        return this.channels != null && !this.channels.isEmpty();
    }
}
