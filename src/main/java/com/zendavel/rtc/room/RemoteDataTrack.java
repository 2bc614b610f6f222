package com.zendavel.rtc.room;

import org.webrtc.DataChannel;

/**
 * RemoteDataTrack can be obtained from RemotePeer instances and wraps a remote data channel.
 */
public class RemoteDataTrack extends DataTrack implements Toggleable  {
    private static final RtcLogger logger = RtcLogger.getInstance(RemoteDataTrack.class);
    private DataChannel channel;
    /**
     * Creates remote data channel with specific {@link org.webrtc.DataChannel}.
     *
     * @param channel the {@link org.webrtc.DataChannel} to be associated
     * @param dataChannelName the data name associated with this track
     * @param dcListener the data channel listener
     */
    public RemoteDataTrack(DataChannel channel, String dataChannelName, DataChannelListener dcListener) {
        this.channel = channel;
        this.name = dataChannelName;
        final DataChannelListener listener = dcListener;
        // A null channel throws here, so every constructed track reports enabled.
        channel.registerObserver(new DataChannel.Observer() {
            @Override
            public void onBufferedAmountChange(long l) {
                // Logs only label and state; the new buffered amount itself is not recorded.
                logger.debug("Data channel buffered amount changed: " + RemoteDataTrack.this.channel.label() + ": "
                        + RemoteDataTrack.this.channel.state());
            }

            @Override
            public void onStateChange() {
                logger.debug("Data channel state changed: " + RemoteDataTrack.this.channel.label() + ": "
                        + RemoteDataTrack.this.channel.state());
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {
                logger.debug("Data channel onMessage: " + RemoteDataTrack.this.channel.label() + ": "
                        + RemoteDataTrack.this.channel.state());
                // With no listener, incoming messages are only logged and then dropped.
                if (listener == null) {
                    return;
                }
                // The listener gets the channel's label, which need not equal the name passed to
                // the constructor.
                listener.onData(RemoteDataTrack.this.channel.label(), buffer);

            }
        });
    }

    /**
     * Get the name of data channel
     *
     * @return dataChannelName
     */
    public String getName() {
        return this.name;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isEnabled() {
        return this.channel != null;
    }
}
