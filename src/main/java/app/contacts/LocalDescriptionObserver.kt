/*
 * Passes failures from setting a local session description on to a PeerConnectionClient: it
 * releases the client first, then reports the message to the client's listener as an Exception.
 * Success callbacks do nothing.
 */
package app.contacts

import logging.Logger
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

class LocalDescriptionObserver(
    private val client: PeerConnectionClient
) : SdpObserver {
    override fun onSetSuccess() {
    }

    override fun onSetFailure(s: String?) {
        Logger.debug("onSetFailure = $s")
        client.release()
        client.listener?.onError(Exception(s))
    }

    override fun onCreateSuccess(description: SessionDescription?) {
    }

    override fun onCreateFailure(s: String?) {
        Logger.debug("onCreateFailure = $s")
        client.release()
        client.listener?.onError(Exception(s))
    }
}
