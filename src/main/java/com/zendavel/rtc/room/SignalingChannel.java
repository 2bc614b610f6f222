/*
 * Exchanges JSON signaling messages for a room over a SignalingSocket, running the socket's work
 * on its own HandlerThread. Outgoing messages are wrapped as from/type/to/body envelopes. Incoming
 * ones are filtered so that this client's own echoes and messages addressed to another id are
 * dropped. The rest are routed either to participant join/leave callbacks (empty sender) or to
 * offer, answer, candidate and media-toggle callbacks on the SignalingListener. Socket open and
 * close events go to the same listener, and a close also wakes a disconnect() call waiting on the
 * lock; sends made before the socket opens are dropped by the socket.
 */
package com.zendavel.rtc.room;

import android.os.Handler;
import android.os.HandlerThread;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

class SignalingChannel {

    private static final RtcLogger LOG = RtcLogger.getInstance(SignalingChannel.class);

    private SignalingSocket socket;
    private String localId;
    /**
     * Set by onClosed under lock. disconnect() waits on lock until it becomes true or the wait
     * times out.
     */
    private boolean connectionClosed;
    private final Object lock = new Object();
    private Handler handler;
    private SignalingListener roomListener;
    /**
     * Its callbacks run on the handler thread, because SignalingSocket posts each event through
     * the handler passed to it.
     */
    private SignalingSocket.SignalingListener signalingListener = new SignalingSocket.SignalingListener() {

        @Override
        public void onOpened() {
            LOG.debug("onOpen");

            // roomListener may be null; in that case open and close events are only logged.
            if (roomListener != null) {
                roomListener.onOpen();
            }
        }

        @Override
        public void onClosed() {
            LOG.debug("onClose");
            // The flag is set and notified under the lock so that a thread blocked in disconnect()
            // wakes as soon as the socket reports the close.
            synchronized (lock) {
                connectionClosed = true;
                lock.notify();
            }
            if (roomListener != null) {
                roomListener.onClose();
            }
        }

        @Override
        public void onMessage2(String payload) {
            LOG.debug("onMessage: " + payload);

            try {
                if (roomListener == null) {
                    LOG.errorMessage("Signaling listener is invalid.");
                    return;
                }

                // Malformed JSON, or a missing from, type or body field, throws JSONException. It
                // is logged below and the message is dropped.
                JSONObject message = new JSONObject(payload);
                String from = message.getString("from");
                // Drops messages echoed back from this client itself.
                if (from.equals(localId)) {
                    return;
                }

                // optString gives an empty string when "to" is missing, so a missing or empty
                // recipient counts as a broadcast. A message for a different id is ignored.
                String to = message.optString("to");
                if ( !to.isEmpty() && !to.equals(localId) ) {
                    return;
                }

                JSONObject body = message.getJSONObject("body");
                String type = message.getString("type");

                // An empty sender marks a participant event rather than a peer message; for
                // example, {"from":"","type":"participant-connected",...} goes to
                // dispatchParticipant.
                if (from.isEmpty()) {
                    dispatchParticipant(type, body);
                } else {
                    dispatchBody(from, type, body);
                }
            } catch (JSONException e) {
                LOG.error(e + "", e);
            }
        }

    };

    public SignalingChannel(String localId, String token, SignalingListener roomListener) {
        this.localId = localId;

        // A dedicated thread whose looper runs the socket callbacks, sends, reconnects and
        // heartbeats in posting order.
        HandlerThread handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());
        this.roomListener = roomListener;
        this.socket = new SignalingSocket(handler, token, signalingListener);
    }

    private void dispatchBody(String from, String type, JSONObject body) throws JSONException {
        // Types not listed here, heartbeat included, are ignored.
        if ("offer".equals(type)) {
            roomListener.onOfferReceived(from, body);
        } else if ("answer".equals(type)) {
            roomListener.onAnswerReceived(from, body);
        } else if ("candidate".equals(type)) {
            roomListener.onIceCandidateReceived(from, body);
        } else if ("remove-candidates".equals(type)) {
            roomListener.onIceCandidatesReceived(from, body);
        } else if ("audio-enabled".equals(type)) {
            // For audio toggles the track name defaults to "mic" when absent. Video toggles
            // require trackName and throw JSONException without it. isEnabled defaults to false in
            // both cases.
            roomListener.onAudioEnableReceived(from, body.optString("trackName", "mic"), body.optBoolean("isEnabled"));
        } else if ("video-enabled".equals(type)) {
            roomListener.onVideoEnableReceived(from, body.getString("trackName"), body.optBoolean("isEnabled"));
        } else if ("heartbeat".equals(type)) {
            // Do nothing.
        }
    }

    private void dispatchParticipant(String type, JSONObject body) {
        if ("participant-connected".equals(type)) {
            roomListener.onPeerConnectedReceived(body);
        } else if ("participant-disconnected".equals(type)) {
            roomListener.onPeerDisconnectedReceived(body);
        }
    }

    /**
     * Asks the socket to close, waits on lock for at most one 500 ms interval, then quits the
     * handler's looper.
     */
    public void disconnect() {
        LOG.debug("disconnect");
        socket.disconnect();
        // Wait up to 500 ms for the connection to close; stop waiting if interrupted.
        synchronized (lock) {
            while (!connectionClosed) {
                try {
                    lock.wait(500);
                } catch (InterruptedException e) {
                    LOG.errorMessage("Wait error: " + e.toString());
                    // Restores the interrupt flag so callers can still see the interruption.
                    Thread.currentThread().interrupt();
                    break;
                }
                // Leaves after a single wait, so the close is not re-checked: either a notify or
                // the 500 ms timeout ends the wait.
                break;
            }
        }


        // Stopping the looper ends the handler thread and discards heartbeats, reconnects and
        // sends still queued on it.
        handler.getLooper().quit();
        LOG.debug("disconnect done");
    }

    /**
     * An addressed message: the receiving channel drops it unless "to" matches that channel's
     * local id.
     */
    public void sendTo(String to, String type, JSONObject content){
        LOG.debug("send, from: " + localId + ", to: " + to + ", type: " + type + ", body: " + content.toString());

        try {
            JSONObject message = new JSONObject();
            message.put("from", localId);
            message.put("type", type);
            message.put("to", to);
            message.put("body", content);
            socket.send(message.toString());
        } catch (JSONException e) {
            LOG.error(e + "", e);
        }
    }

    /**
     * Leaves out "to", so every other client's channel accepts the message.
     */
    public void sendBroadcast(String type, JSONObject content) {
        LOG.debug("send, from: " + localId + ", type: " + type + ", body: " + content.toString());

        try {
            JSONObject message = new JSONObject();
            message.put("from", localId);
            message.put("type", type);
            message.put("body", content);
            socket.send(message.toString());
        } catch (JSONException e) {
            LOG.error(e + "", e);
        }
    }

    public void connect(URI uri) {
        LOG.debug("connect: " + uri.toString());

        socket.connect(uri);
    }

    /**
     * Sends a heartbeat at once, then reposts itself every 30 seconds until the looper quits.
     * Calling this twice starts two independent loops.
     */
    public void startHeartbeat() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject message = new JSONObject();
                    message.put("from", localId);
                    message.put("type", "heartbeat");
                    // While the socket is not open, send logs an error and drops the heartbeat,
                    // but the loop keeps rescheduling.
                    socket.send(message.toString());
                    LOG.debug("heartbeat " + message.toString());
                } catch (JSONException e) {
                    LOG.error(e + "", e);
                }
                handler.postDelayed(this, 30000);
            }
        });
    }

}
