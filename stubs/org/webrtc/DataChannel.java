// Stand-in for org.webrtc (Android's WebRTC engine is not available here).
// A data channel over webrtc-java's SCTP channel (see PeerConnection): state, send and the
// Observer callbacks are the engine's, and the callbacks run on its thread. Each message reaches
// the Observer as a copy.
package org.webrtc;

import dev.onvoid.webrtc.RTCDataChannel;
import dev.onvoid.webrtc.RTCDataChannelBuffer;
import dev.onvoid.webrtc.RTCDataChannelObserver;
import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    private final RTCDataChannel channel;
    private final String label;
    private volatile Observer observer;
    private volatile boolean closed;

    DataChannel(RTCDataChannel channel) {
        this.channel = channel;
        this.label = channel.getLabel();
        channel.registerObserver(new Events());
    }

    public String label() {
        return label;
    }

    public int id() {
        return channel.getId();
    }

    public State state() {
        return closed ? State.CLOSED : State.valueOf(channel.getState().name());
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    /**
     * Returns false once the channel is closed; while it is not open yet the buffer is dropped
     * and true returned.
     */
    public boolean send(Buffer buffer) {
        State state = state();
        if (state != State.OPEN) {
            return state == State.CONNECTING;
        }
        // The engine sends a heap buffer's whole array, so only the bytes from position to limit
        // are handed to it
        byte[] bytes = new byte[buffer.data == null ? 0 : buffer.data.remaining()];
        if (buffer.data != null) {
            buffer.data.duplicate().get(bytes);
        }
        try {
            channel.send(new RTCDataChannelBuffer(ByteBuffer.wrap(bytes), buffer.binary));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        channel.close();
    }

    public void dispose() {
        observer = null;
        close();
    }

    private final class Events implements RTCDataChannelObserver {
        @Override
        public void onBufferedAmountChange(long previousAmount) {
            Observer current = observer;
            if (current != null) {
                PeerConnection.handOn(() -> current.onBufferedAmountChange(previousAmount));
            }
        }

        @Override
        public void onStateChange() {
            Observer current = observer;
            if (current != null) {
                PeerConnection.handOn(current::onStateChange);
            }
        }

        @Override
        public void onMessage(RTCDataChannelBuffer buffer) {
            ByteBuffer copy = ByteBuffer.allocate(buffer.data.remaining());
            copy.put(buffer.data.duplicate());
            copy.flip();
            Observer current = observer;
            if (current != null) {
                PeerConnection.handOn(() -> current.onMessage(new Buffer(copy, buffer.binary)));
            }
        }
    }
}
