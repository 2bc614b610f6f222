/*
 * Wraps a WebSocketConnection for signaling: it authenticates with a bearer token header and moves
 * connection events and outgoing sends onto the given Handler's thread. A close with code 1 or 404
 * is reported to the listener as final. Any other close schedules a reconnect to the last URI one
 * second later. While a reconnect is pending, the listener is not told about the reopened
 * connection. disconnect cancels a pending reconnect and sends a close frame after a 250 ms delay.
 */
package com.zendavel.rtc.room;

import android.os.Handler;

import io.crossbar.autobahn.websocket.WebSocketConnection;
import io.crossbar.autobahn.websocket.exceptions.WebSocketException;
import io.crossbar.autobahn.websocket.interfaces.IWebSocketConnectionHandler;
import io.crossbar.autobahn.websocket.types.ConnectionResponse;
import io.crossbar.autobahn.websocket.types.WebSocketOptions;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

class SignalingSocket implements IWebSocketConnectionHandler {

    private static final RtcLogger LOG = RtcLogger.getInstance(SignalingSocket.class);
    private WebSocketConnection connection;
    private Handler handler;
    private URI uri;
    /**
     * Set from the library's open and close callbacks; send() checks it before queuing text.
     */
    private boolean connected;
    /**
     * True from the time a reconnect is scheduled until the next open or disconnect. It decides
     * whether an open is announced and whether a failed connect retries or reports closure.
     */
    private boolean reconnectPending;
    private SignalingListener listener;
    private String token;
    /**
     * A single Runnable instance, so disconnectNow can remove it from the handler with
     * removeCallbacks.
     */
    private final Runnable reconnectTask = this::reconnect;

    public SignalingSocket(Handler handler, String token, SignalingListener listener) {
        this.handler = handler;
        this.token = token;
        this.listener = listener;
        this.connection = new WebSocketConnection();
    }

    @Override
    public void onOpen() {
        LOG.debug("onOpen");
        connected = true;

        // Skip onOpened if it's in reconnecting.
        if (!reconnectPending) {
            handler.post(this::notifyOpened);
        }
        // Cleared after the check so that the open following a fresh connect is announced again.
        reconnectPending = false;
    }

    @Override
    public void onClose(int code, String reason) {
        LOG.debug("onClose, " + code + ", " + reason);
        connected = false;
        // Handled on the handler thread, in order with the connects and sends posted there.
        handler.post(() -> handleCloseCode(code));
    }

    private void handleCloseCode(int code) {
        // Close code 1 or 404 ends the channel; any other code triggers a reconnect.
        if (code == 1 || code == 404) {
            listener.onClosed();
        } else {
            scheduleReconnect();
        }

    }

    @Override
    public void onMessage(String payload) {
        // Text frames reach the listener on the handler thread, in arrival order.
        handler.post(() -> deliverMessage(payload));
    }

    private void deliverMessage(String payload) {
        listener.onMessage2(payload);
    }

    /**
     * Binary frames, pings and pongs are ignored; the listener only receives text.
     */
    @Override
    public void onMessage(byte[] payload, boolean isBinary) {
    }

    @Override
    public void onPing() {
    }

    @Override
    public void onPing(byte[] payload) {
    }

    @Override
    public void onPong() {
    }

    @Override
    public void onPong(byte[] payload) {
    }

    @Override
    public void setConnection(WebSocketConnection arg0) {
    }

    @Override
    public void onConnect(ConnectionResponse arg0) {
    }


    private void openConnection(URI uri) {
        try {
            Map<String, String> headers = new HashMap<>();
            // The token goes in a bearer Authorization header on the opening handshake, together
            // with a fixed Origin header.
            headers.put("Authorization", "Bearer " + token);
            headers.put("Origin", "https://signaling-origin.example");

            WebSocketOptions wsOpt = new WebSocketOptions();
            // Socket connect timeout of 20000 ms, that is, 20 seconds.
            wsOpt.setSocketConnectTimeout(20000);
            wsOpt.setAutoPingInterval(0);
            wsOpt.setAutoPingTimeout(0);
            connection.connect(uri.toString(), null, this, wsOpt, headers);
        } catch (WebSocketException e) {
            LOG.error(e + "", e);
            // A failure during a reconnect schedules another try one second later, so retries
            // continue until one succeeds or disconnect runs. A failure on a first connect reports
            // closure instead.
            if (reconnectPending) {
                scheduleReconnect();
            } else {
                listener.onClosed();
            }
        }
    }

    private void scheduleReconnect() {
        reconnectPending = true;
        // Posts the same reconnectTask instance so it stays removable. Each failure or non-final
        // close adds another attempt delayed by 1000 ms.
        handler.postDelayed(reconnectTask ,1000);
    }

    /**
     * Reuses the URI stored by the last connect call.
     */
    private void reconnect() {
        connect(uri);
    }


    private void sendText(String text) {
        // Checked at send time on the handler thread, since the connection can drop between send()
        // and this point. Text that cannot be sent is dropped silently.
        if (connection.isConnected()) {
            connection.sendMessage(text);
        }
    }

    private void notifyOpened() {
        listener.onOpened();
    }

    private void disconnectNow() {
        LOG.debug("disconnect");

        // Cancelling the queued reconnect and clearing the flag keeps a pending retry from
        // reopening the connection after the close.
        handler.removeCallbacks(reconnectTask);
        reconnectPending = false;
        connection.sendClose();
    }

    public void disconnect() {
        // The close runs 250 ms later on the handler thread, after any sends already posted there.
        handler.postDelayed(this::disconnectNow, 250);
    }

    public void send(String text) {
        // Sends made before the first open, or after a close, are logged and dropped rather than
        // queued.
        if (!connected) {
            LOG.errorMessage("SignalingChannel is not yet opened.");
            return;
        }

        handler.post(() -> sendText(text));
    }

    public void connect(URI uri) {
        // Stored so that reconnect() can reopen the same URI later.
        this.uri = uri;
        handler.post(() -> openConnection(uri));
    }

    public interface SignalingListener {

        public void onMessage2(String message);

        public void onOpened();

        public void onClosed();
    }

}
