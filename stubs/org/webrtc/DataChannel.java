// Stand-in for org.webrtc (the native media engine is not available here).
// A data channel made by PeerConnection.createDataChannel. It starts CONNECTING, turns OPEN when
// its PeerConnection connects and CLOSED on close/dispose. send() hands a copy of the buffer to
// the registered Observer of the channel with the same label on the linked PeerConnection (see
// PeerConnection), synchronously on the sender's thread; with no linked channel it does nothing.
package org.webrtc;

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

    private final PeerConnection owner;
    private final String label;
    private final int id;
    private volatile Observer observer;
    private volatile State state = State.CONNECTING;

    DataChannel(PeerConnection owner, String label, int id) {
        this.owner = owner;
        this.label = label;
        this.id = id;
    }

    public String label() {
        return label;
    }

    public int id() {
        return id;
    }

    public State state() {
        return state;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    /** Returns false once the channel is closed, true otherwise (even when nobody receives it). */
    public boolean send(Buffer buffer) {
        if (state == State.CLOSING || state == State.CLOSED) {
            return false;
        }
        PeerConnection peer = owner.linkedPeer();
        DataChannel target = peer == null ? null : peer.openDataChannel(label);
        if (target == null) {
            return true;
        }
        ByteBuffer copy = ByteBuffer.allocate(buffer.data == null ? 0 : buffer.data.remaining());
        if (buffer.data != null) {
            copy.put(buffer.data.duplicate());
            copy.flip();
        }
        owner.countBytesSent(copy.remaining());
        peer.countBytesReceived(copy.remaining());
        Observer targetObserver = target.observer;
        if (targetObserver != null) {
            targetObserver.onMessage(new Buffer(copy, buffer.binary));
        }
        return true;
    }

    public void close() {
        setState(State.CLOSED);
    }

    public void dispose() {
        close();
        observer = null;
    }

    void setState(State newState) {
        if (state == newState || state == State.CLOSED) {
            return;
        }
        state = newState;
        Observer current = observer;
        if (current != null) {
            current.onStateChange();
        }
    }
}
