/*
 * Drives a Janus signaling session over WebSocket: it opens one socket per candidate URI, keeps
 * the first to open as the single channel and closes the rest, then sends JSON requests over that
 * channel. Most requests that expect a reply are stored in transactions under a random UUID, and
 * onMessage removes and parses them when a message with that transaction id arrives, which fires
 * the matching listener. Session creation, attach and join or subscribe chain through callbacks: a
 * created session starts the keep-alive timer, and an attached handle triggers the join or
 * subscribe request. Timers run on a main-looper Handler, and all results reach the EventListener.
 */
package janus.signaling

import android.os.Handler
import android.os.Looper
import android.util.Log
import model.PublisherInfo
import janus.signaling.AttachRequest.AttachListener
import janus.signaling.CreateSessionTransaction.CreateSessionListener
import janus.signaling.DestroySessionTransaction.DestroySessionListener
import janus.signaling.JoinRoomTransaction.JoinRoomListener
import janus.signaling.SendAnswerTransaction.SendAnswerListener
import janus.signaling.SendIceCandidateTransaction.SendIceCandidateListener
import janus.signaling.SendOfferTransaction.SendOfferListener
import janus.signaling.SignalingHandler.EventListener
import janus.signaling.SubscribeTransaction.SubscribeListener
import java.util.UUID
import java.util.concurrent.TimeoutException
import logging.Logger
import org.json.JSONObject
import org.webrtc.IceCandidate

/**
 * Most request methods need connect to have run and a socket to have opened first, because channel
 * is lateinit and only selectChannel sets it; called earlier they throw
 * UninitializedPropertyAccessException, except where isInitialized is checked.
 */
class JanusClient(private val opaqueId: String, listener: EventListener) :
    SignalingHandler(listener) {
    companion object {
        private const val KEEP_ALIVE_INTERVAL = 30000L
    }

    /**
     * Candidate sockets keyed by URI; emptied once one is selected, so later close events see an
     * empty map.
     */
    private lateinit var connections: MutableMap<String, WebSocketChannel>
    /**
     * Per-URI failure flags, all false at connect; onError reports only when every flag is true.
     */
    private lateinit var connectionErrors: MutableMap<String, Boolean>
    private lateinit var channel: WebSocketChannel
    /**
     * True only while selectChannel is closing the other sockets, so a nested call during that
     * loop returns at once.
     */
    private var closing = false
    /**
     * Set by a successful create-session reply; keep-alives carry this value, so it is 0 until
     * then.
     */
    private var sessionId: Long = 0

    private val listener2: EventListener = listener
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Pending requests keyed by transaction id; an entry is removed when its reply is parsed, so
     * each reply is handled at most once.
     */
    private val transactions = mutableMapOf<String, Transaction>()

    /**
     * Reassigning both maps discards state from any earlier connect; every URI is connected at
     * once and the first to open wins.
     */
    override fun connect(uris: List<String>) {
        connections = mutableMapOf()
        connectionErrors = mutableMapOf()
        for (uri in uris) {
            val socket = WebSocketChannel(object : WebSocketChannel.WebSocketListener {
                override fun onOpen(uri: String) {
                    Logger.debug("$uri onOpen")
                    // The channel is chosen before the listener hears the link is open, since its
                    // handlers may send requests straight away.
                    selectChannel(uri)
                    listener2.onOpen()
                }

                override fun onMessage(uri: String, messageString: String?) {
                    if (messageString.isNullOrEmpty()) return
                    val json = JSONObject(messageString)
                    // getString throws JSONException if the janus field is missing; types not
                    // listed here fall through to transaction matching.
                    when (json.getString("janus")) {
                        "ack" -> {
                            val transactionId = json.optString("transaction")
                            // Only keep-alive transactions end at an ack; other requests stay
                            // registered so a later message with the same transaction id can still
                            // reach them.
                            val transaction = transactions[transactionId]
                            if (transaction is KeepAliveTransaction) {
                                transactions.remove(transactionId)
                            }
                            return
                        }
                        "timeout" -> {
                            Logger.error("timeout")
                            // A server-side timeout is reported as a close with code 999.
                            listener2.onClose(999, "timeout")
                            return
                        }
                        "trickle" -> {
                            // sender defaults to 0 and the candidate fields to empty or 0 when
                            // absent; a trickle without a candidate object is ignored.
                            val sender = json.optLong("sender")
                            val candidate = json.optJSONObject("candidate")
                            candidate?.let {
                                val sdpMid = it.optString("sdpMid")
                                val sdpMLineIndex = it.optInt("sdpMLineIndex")
                                val sdp = it.optString("candidate")
                                listener2.onRemoteCandidate(
                                    sender,
                                    IceCandidate(sdpMid, sdpMLineIndex, sdp)
                                )
                            }
                            return
                        }
                    }
                    val transactionId = json.optString("transaction")
                    if (transactionId.isNotEmpty()) {
                        // Removing before parsing makes each entry one-shot; an id with no
                        // registered entry yields null and the message is dropped.
                        val transaction = transactions.remove(transactionId)
                        transaction?.parse(json)
                    } else {
                        // Messages with no transaction id are passed on as raw text.
                        listener2.onSignal(messageString)
                    }
                }

                override fun onError(uri: String, exception: Exception) {
                    Logger.error(Log.getStackTraceString(exception))
                    // Every entry is visited so the failing uri is always marked
                    var isAllFailed = true
                    // Example with URIs A and B: A fails, giving A=true and B=false, so nothing is
                    // reported; when B then fails both are true and the exception is forwarded.
                    // The entry read after the update already holds true, so the failing URI
                    // counts in the same pass.
                    connectionErrors.forEach {
                        if (it.key == uri) {
                            Logger.debug("${it.key} Connection Failed")
                            connectionErrors[uri] = true
                        }
                        isAllFailed = isAllFailed and it.value
                    }
                    if (isAllFailed) {
                        listener2.onError(exception)
                    }
                }

                override fun onClose(uri: String, code: Int, reason: String?) {
                    // Once a channel is selected connections is empty, the loop does nothing and
                    // isClosed stays true, so the close is forwarded at once.
                    var isClosed = true
                    connections.forEach {
                        Logger.debug("${it.key} Connection closed = ${it.value.isClosed()}")
                        isClosed = isClosed and it.value.isClosed()
                    }
                    if (isClosed) {
                        listener2.onClose(code, reason)
                        connections.clear()
                    }
                }

            })
            // The socket is registered before connect so its callbacks find their URI in both
            // maps.
            connectionErrors[uri] = false
            connections[uri] = socket
            socket.connect(uri)
        }
    }

    /**
     * Sends a keep-alive and reschedules itself every 30000 ms; it runs until disconnect removes
     * all Handler callbacks.
     */
    private val keepAliveRunnable = object : Runnable {
        override fun run() {
            sendKeepAlive()
            handler.postDelayed(this, KEEP_ALIVE_INTERVAL)
        }
    }

    private fun sendKeepAlive() {
        val transactionId = UUID.randomUUID().toString()
        val keepAliveTransaction = KeepAliveTransaction(transactionId, sessionId)
        // Registered so the ack answering it can remove it from transactions.
        transactions[keepAliveTransaction.transactionId] = keepAliveTransaction
        channel.send(keepAliveTransaction.generate())
    }

    /**
     * Reports a timeout unless a successful create-session reply cancels it within 10000 ms of
     * createSession.
     */
    private val createSessionTimeout = object : Runnable {
        override fun run() {
            listener2.onError(TimeoutException("Create Session Timeout."))
        }
    }

    fun createSession() {
        val transactionId = UUID.randomUUID().toString()
        val createSessionTransaction =
            CreateSessionTransaction(transactionId, createSessionListener)
        transactions[createSessionTransaction.id] = createSessionTransaction
        channel.send(createSessionTransaction.buildRequest())
        // onSessionCreated removes this runnable, so a success reply must arrive within 10
        // seconds.
        handler.postDelayed(createSessionTimeout, 10000)
    }

    /**
     * This method and detachHandle skip sending when no channel has been selected yet.
     */
    fun destroySession(sessionId: Long, listener: DestroySessionListener) {
        val transactionId = UUID.randomUUID().toString()
        val destroySessionTransaction =
            DestroySessionTransaction(transactionId, sessionId, listener)
        transactions[destroySessionTransaction.id] = destroySessionTransaction
        if (::channel.isInitialized) {
            channel.send(destroySessionTransaction.buildRequest())
        }
    }

    fun updateDisplayName(sessionId: Long, handeId: Long, display: String) {
        val transactionId = UUID.randomUUID().toString()
        // Not registered in transactions, so a reply carrying its id finds no entry and is
        // dropped.
        val configureRequest = ConfigureRequest(transactionId, sessionId, handeId, display)
        channel.send(configureRequest.buildConfigureRequest())
    }

    /**
     * First step of a two-request chain: when the attach reply gives a handle, AttachJoinCallback
     * sends the join with the same body.
     */
    fun attachVideoRoom(sessionId: Long, body: JSONObject) {
        val transactionId = UUID.randomUUID().toString()
        val attachJoinCallback = AttachJoinCallback(sessionId, body)
        val attachRequest = AttachRequest(
            transactionId,
            sessionId,
            PluginType.VIDEO_ROOM,
            opaqueId,
            attachJoinCallback
        )
        transactions[attachRequest.transactionId] = attachRequest
        channel.send(attachRequest.buildAttachRequest())
    }

    fun detachHandle(sessionId: Long, handleId: Long) {
        val transactionId = UUID.randomUUID().toString()
        val detachHandleTransaction =
            DetachHandleTransaction(transactionId, sessionId, handleId)
        if (::channel.isInitialized) {
            channel.send(detachHandleTransaction.buildRequest())
        }
    }

    /**
     * Same chain as attachVideoRoom, but the new handle sends a subscribe request and the result
     * arrives through SubscribeCallback.
     */
    fun attachSubscriberRoom(sessionId: Long, body: JSONObject) {
        val transactionId = UUID.randomUUID().toString()
        val attachSubscriberCallback = AttachSubscriberCallback(sessionId, body)
        val attachRequest = AttachRequest(
            transactionId,
            sessionId,
            PluginType.VIDEO_ROOM,
            opaqueId,
            attachSubscriberCallback
        )
        transactions[attachRequest.transactionId] = attachRequest
        channel.send(attachRequest.buildAttachRequest())
    }

    /**
     * The reply goes to sendOfferListener, whose answer reaches the event listener through
     * onPublishAnswer.
     */
    fun sendOffer(sessionId: Long, handleId: Long, body: JSONObject, jsep: JSONObject) {
        val transactionId = UUID.randomUUID().toString()
        val sendOfferTransaction = SendOfferTransaction(
            transactionId,
            sessionId,
            handleId,
            body,
            jsep,
            sendOfferListener
        )
        transactions[sendOfferTransaction.transactionId] = sendOfferTransaction
        channel.send(sendOfferTransaction.generate())
    }

    fun sendAnswer(
        sessionId: Long,
        handleId: Long,
        body: JSONObject,
        jsep: JSONObject
    ) {
        val transactionId = UUID.randomUUID().toString()
        val sendAnswerTransaction = SendAnswerTransaction(
            transactionId,
            sessionId,
            handleId,
            body,
            jsep,
            sendAnswerListener
        )
        transactions[sendAnswerTransaction.transactionId] = sendAnswerTransaction
        channel.send(sendAnswerTransaction.generate())
    }

    fun sendCandidate(sessionId: Long, handleId: Long, candidate: JSONObject) {
        val transactionId = UUID.randomUUID().toString()
        val sendCandidateTransaction = SendIceCandidateTransaction(
            transactionId,
            sessionId,
            handleId,
            candidate,
            sendCandidateListener
        )
        transactions[sendCandidateTransaction.transactionId] = sendCandidateTransaction
        channel.send(sendCandidateTransaction.generate())
    }

    override fun disconnect() {
        Logger.debug("disconnect()")
        // A null token removes every pending runnable, stopping both the keep-alive loop and the
        // create-session timeout.
        handler.removeCallbacksAndMessages(null)
        if (::channel.isInitialized) {
            channel.close()
        }
        // connections is lateinit, so disconnect must follow connect; after a selection the map is
        // empty and only channel is closed.
        connections.forEach {
            it.value.close()
        }
    }

    private val createSessionListener = object : CreateSessionListener {
        override fun onSessionCreated(sessionId: Long) {
            Logger.debug("on create session success, sessionId: $sessionId")
            // Stored first so the keep-alives started below carry the new id.
            this@JanusClient.sessionId = sessionId
            listener2.onSessionCreated(sessionId)
            handler.removeCallbacks(createSessionTimeout)
            // The first keep-alive goes out 30000 ms after the session exists.
            handler.postDelayed(keepAliveRunnable, KEEP_ALIVE_INTERVAL)
        }

        override fun onError(code: Int, reason: String) {
            Logger.error("on create session failed, code: $code, reason: $reason")
            listener2.onError(JanusException(JanusException.Action.CreateSession, code, reason))
        }
    }

    /**
     * One shared callback serves every join, so each join result is forwarded no matter which
     * attach started it.
     */
    private val joinRoomListener = JoinRoomCallback()

    inner class JoinRoomCallback : JoinRoomListener {
        override fun onJoined(
            id: String,
            pluginHandle: Int,
            feedId: Long,
            publishers: List<PublisherInfo>
        ) {
            Logger.debug("on join session success")
            listener2.onJoined(id, pluginHandle, feedId, publishers)
        }

        override fun onError(code: Int, reason: String) {
            Logger.error("on join session failed, code: $code, reason: $reason")
            listener2.onError(JanusException(JanusException.Action.JoinRoom, code, reason))
        }
    }

    inner class AttachJoinCallback(
        private val sessionId: Long,
        private val joinRoomBody: JSONObject
    ) : AttachListener {
        /**
         * The handle from the attach reply and the body given to attachVideoRoom together form the
         * join request.
         */
        override fun onAttached(handleId: Long) {
            Logger.debug("on attach video room success, handleId: $handleId")
            val transactionId = UUID.randomUUID().toString()
            val joinTransaction =
                JoinRoomTransaction(transactionId, sessionId, handleId, joinRoomBody, joinRoomListener)
            transactions[joinTransaction.transactionId] = joinTransaction
            channel.send(joinTransaction.generate())
        }

        /**
         * Attach failures are logged and reported to the event listener as a failed join.
         */
        override fun onError(code: Int, reason: String) {
            Logger.error("on attach video room failed, code: $code, reason: $reason")
            listener2.onError(JanusException(JanusException.Action.JoinRoom, code, reason))
        }
    }

    inner class AttachSubscriberCallback(
        private val sessionId: Long,
        private val joinRoomBody: JSONObject
    ) : AttachListener {
        /**
         * Sends the subscribe request on the newly attached handle, with the body passed to
         * attachSubscriberRoom as its payload.
         */
        override fun onAttached(handleId: Long) {
            Logger.debug("on attach video room success, handleId: $handleId")
            val transactionId = UUID.randomUUID().toString()
            val subscribeTransaction =
                SubscribeTransaction(transactionId, sessionId, handleId, joinRoomBody, subscribeListener)
            transactions[subscribeTransaction.transactionId] = subscribeTransaction
            channel.send(subscribeTransaction.generate())
        }

        /**
         * On the subscriber path, attach failures are only logged and never reach the event
         * listener.
         */
        override fun onError(code: Int, reason: String) {
            Logger.error("on attach video room failed, code: $code, reason: $reason")
        }
    }


    private val subscribeListener = SubscribeCallback()

    inner class SubscribeCallback : SubscribeListener {
        override fun onError(code: Int, reason: String) {
            Logger.error("on subscribe failed, code: $code, reason: $reason")
            listener2.onError(JanusException(JanusException.Action.SubscribePublish, code, reason))
        }

        // The subscribed feed's offer is passed on as remote JSEP, together with its feed id and
        // display name.
        override fun onSubscribed(
            id: String,
            feedId: Long,
            displayName: String,
            offer: String
        ) {
            Logger.debug("on subscribe success")
            listener2.onRemoteJsep(id, feedId, displayName, offer)
        }

    }


    private val sendOfferListener = object : SendOfferListener {
        override fun onAnswer(answer: String) {
            Logger.debug("on send offer success")
            listener2.onPublishAnswer(answer)
        }

        override fun onError(code: Int, reason: String) {
            Logger.error("on send offer failed, code: $code, reason: $reason")
            listener2.onError(JanusException(JanusException.Action.SendOffer, code, reason))
        }

    }

    /**
     * A successful answer is only logged; only failures reach the event listener.
     */
    private val sendAnswerListener = object : SendAnswerListener {
        override fun onAnswered(sessionId: Long, handleId: Long) {
            Logger.debug("on send answer success")
        }

        override fun onError(code: Int, reason: String) {
            Logger.error("on send answer failed, code: $code, reason: $reason")
            listener2.onError(JanusException(JanusException.Action.SendAnswer, code, reason))
        }

    }

    private val sendCandidateListener = object : SendIceCandidateListener {
    }


    /**
     * Keeps the socket for the selected URI as channel and stops, releases and closes every other
     * one. After the first call connections is empty, so later opens change nothing and channel
     * keeps its first value.
     */
    private fun selectChannel(selected: String) {
        if (closing) return
        closing = true
        connections.forEach {
            if (!::channel.isInitialized && it.key == selected) {
                channel = it.value
            } else {
                it.value.stop()
                it.value.release()
                it.value.close()
            }
        }
        connections.clear()
        closing = false
    }

}
