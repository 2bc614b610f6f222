/*
 * Runs one multi-party call room. It joins through a signaling channel, creates one local peer and
 * one session for each remote participant, and relays messages between the signaling side and the
 * peer connections. Signaling callbacks and peer-connection observer callbacks mostly post their
 * work to the main looper. There, each handler takes a static ReentrantLock before it reads or
 * changes the remotePeers map, so listener callbacks run on the main thread in posting order. join
 * must come first: it reads the access token, checks the ICE servers, builds the local peer and
 * opens signaling. disconnect tears that down and, when event logging is configured, hands one log
 * record per remote peer to the configured listener. ICE candidates that arrive before their peer
 * exists are buffered and replayed once the peer is created.
 */
package com.zendavel.rtc.room;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zendavel.rtc.room.Listener.RemoteDataListener;
import com.zendavel.rtc.room.Listener.RemotePeerListener;
import com.zendavel.rtc.room.Listener.RoomListener;
import com.zendavel.rtc.room.Listener.StatsListener;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;

import com.zendavel.rtc.room.SignalingListener;

class EglContextHolder extends Room implements SignalingListener {
    private static final RtcLogger logger = RtcLogger.getInstance(EglContextHolder.class);

    /**
     * Bound to the main looper. Every change to room state and every listener notification goes
     * through it, so these run one after another on the main thread in the order they were posted.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private SignalingChannel signalingChannel;
    /**
     * Holds candidates received for a peer id that is not yet in remotePeers, keyed by that id.
     * The map is created lazily and set back to null once its last entry is replayed.
     */
    private Map<String, List<IceCandidate>> pendingIceCandidates;
    /**
     * Built in join from the connect parameters, then passed unchanged to the local peer and to
     * every remote session.
     */
    private PeerConnectionWrapper.PeerConnectionParams peerConnectionParams;
    /**
     * Static, so all instances share it. It is created by the constructor or getEglBase when
     * absent, released by releaseResources and cleared by disconnectInternal.
     */
    private static EglBase eglBase;
    /**
     * Static, so every instance shares one lock. Code that reads or writes remotePeers,
     * pendingIceCandidates or remoteIceAddresses holds it.
     */
    private static ReentrantLock lock = new ReentrantLock();
    /**
     * A single-thread executor handed to the local peer and to every remote session, so their
     * queued work runs one task at a time.
     */
    private ExecutorService executor;
    /**
     * Keeps state across successive RTC stats reports. update returns null when there is nothing
     * new to post.
     */
    private TransportStatsData transportStatsData = new TransportStatsData();
    /**
     * The last outbound video qualityLimitationReason seen. It starts as null, so the first report
     * always differs from it and produces one notification.
     */
    private String lastQualityLimitationReason;
    /**
     * Maps a peer id to the reflexive addresses seen in that peer's candidates. Filled only when
     * an event-log config is present, and read by recordRtcEventLog.
     */
    private Map<String, ArrayList<String>> localIceAddresses;
    private Map<String, ArrayList<String>> remoteIceAddresses;
    private ConnectParameters connectParameters;
    /**
     * Non-null only when join saw an event-log config. recordRtcEventLog appends one record each
     * time a remote peer is removed or released.
     */
    private List<RtcEventLogData> rtcEventLogData;
    private RoomInfoFetcher.RoomInfo roomInfo;
    /**
     * Set synchronously by disconnect. After that, join returns at once without connecting.
     */
    private boolean disconnecting;

    /**
     * Handed to the local peer. Each local track enable or disable becomes a signaling broadcast
     * named video-enabled or audio-enabled, carrying trackName and isEnabled.
     */
    private TrackEnableListener trackStateListener = new TrackEnableListener() {
        @Override
        public void onVideoTrackStateChanged(String id, String name, boolean isEnabled) {
            logger.debug("setVideoEnable  " + name + " " + isEnabled);
            try {
                JSONObject message = new JSONObject();
                message.put("trackName", name);
                message.put("isEnabled", isEnabled);
                // Sent on the caller's thread, not through mainHandler.
                signalingChannel.sendBroadcast("video-enabled", message);
            } catch (JSONException e) {
                logger.error("", e);
            }
        }

        @Override
        public void onAudioTrackStateChanged(String id, String name, boolean isEnabled) {
            logger.debug("setAudioEnable  " + name + " " + isEnabled);
            // broadcast
            try {
                JSONObject message = new JSONObject();
                message.put("trackName", name);
                message.put("isEnabled", isEnabled);
                signalingChannel.sendBroadcast("audio-enabled", message);
            } catch (JSONException e) {
                logger.error("", e);
            }
        }
    };

    /**
     * One observer is shared by every RemotePeerSession, and the id argument says which session is
     * reporting. Outgoing signaling (descriptions, candidates, removals) is sent directly on the
     * calling thread. Anything that reads remotePeers or calls a listener is posted to
     * mainHandler.
     */
    private PeerConnectionObserver peerConnectionObserver = new PeerConnectionObserver() {
        @Override
        public void onPeerConnected(String id) {
            logger.debug("onConnected, id: " + id);
            mainHandler.post(() -> notifyPeerConnected(id));
        }

        @Override
        public void onIceCandidatesRemoved(String id, JSONObject json) {
            logger.debug("onIceCandidatesRemoved, id: " + id + ", iceCandidates: " + json);
            signalingChannel.sendTo(id, "remove-candidates", json);
        }

        @Override
        public void onIceCandidate(String targetPeerId, JSONObject iceCandidate) {
            logger.debug("onIceCandidate, id: " + targetPeerId + ", iceCandidate: " + iceCandidate);
            // The candidate goes to its target peer first. The parsing below only feeds event
            // logging and has no effect on signaling.
            signalingChannel.sendTo(targetPeerId, "candidate", iceCandidate);

            if (connectParameters.getRtcEventLogConfig() != null) {
                try {
                    // Parsed here, on the callback thread, so that a JSONException is caught
                    // before anything is posted.
                    IceCandidate candidate = parseIceCandidate(iceCandidate);
                    mainHandler.post(() -> {
                        // A null localPeer means disconnectInternal has already run, so the
                        // address is dropped.
                        if (localPeer == null) {
                            return;
                        }
                        // Addresses are filed under the local peer id, not the target id. Local
                        // reflexive addresses gathered for every remote session therefore build up
                        // in one shared list.
                        if (localIceAddresses == null) {
                            localIceAddresses = new HashMap<>();
                        }
                        String address = IceCandidateParser.extractReflexiveAddress(candidate);
                        if (address != null) {
                            ArrayList<String> addresses = localIceAddresses.get(localPeer.getId());
                            if (addresses == null) {
                                addresses = new ArrayList<>();
                            }
                            addresses.add(address);
                            // The put is needed when the list was just created. For an existing
                            // list it stores the same object again.
                            localIceAddresses.put(localPeer.getId(), addresses);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStatsReports(String peerId, org.webrtc.StatsReport[] reports) {
            if (statsListener == null || localPeer == null) {
                return;
            }
            // Legacy stats reports. A null parse result means nothing is posted.
            final StatsReport statsReport = StatsReportUtils.parse(localPeer.getId(), peerId, reports);
            if (statsReport == null) {
                return;
            }
            mainHandler.post(() -> notifyStats(statsReport));
        }

        @Override
        public void onLocalDescription(String id, String type, JSONObject message) {
            logger.debug("onLocalDescription, id: " + id + ", type: " + type + ", desc: " + message);
            signalingChannel.sendTo(id, type, message);
        }

        @Override
        public void onPeerConnectionClosed(String id) {
            logger.debug("onPeerConnectionClose, id: " + id);
        }

        @Override
        public void onDisconnected(String id) {
            logger.debug("onDisconnected, id: " + id);
        }

        @Override
        public void onPeerConnectionError(String id, String desc) {
            logger.errorMessage("onPeerConnectionError, id: " + id + ", desc: " + desc);
            removePeer(id);
        }

        @Override
        public void onVadActivity(String id, int volume) {
            mainHandler.post(() -> notifyVadActivity(id, volume));
        }

        @Override
        public void onDataChannelMessage(String id, String label, DataChannel.Buffer buffer) {
            logger.debug("onMessage, id: " + id + ", label: " + label);

            // The bytes are copied synchronously, before posting. The later main-thread task then
            // reads its own buffer, not the one passed to this callback.
            DataChannel.Buffer bufferCopy = new DataChannel.Buffer(copyBuffer(buffer.data), buffer.binary);
            mainHandler.post(() -> notifyDataMessage(id, label, bufferCopy));
        }

        @Override
        public void onRtcStats(String id, RTCStatsReport rtcReport) {
            if (statsListener == null || localPeer == null) {
                return;
            }

            final StatsReport statsReport = RTCStatsReportUtils.parse(localPeer.getId(), id, rtcReport);
            // Transport stats are posted only when update returns a non-null result. The
            // per-stream report parsed above only feeds that update.
            final TransportStats transportStats = transportStatsData.update(rtcReport, statsReport);
            if (transportStats != null) {
                mainHandler.post(() -> notifyTransportStats(transportStats));
            }

            Map<String, RTCStats> statsMap = rtcReport.getStatsMap();
            // Every entry in the report is scanned. Only outbound-rtp entries whose mediaType is
            // video matter here.
            for (RTCStats stat : statsMap.values()) {
                Map<String, Object> members = stat.getMembers();

                if ("outbound-rtp".equals(stat.getType()) && "video".equals(members.get("mediaType"))) {
                    // String.valueOf turns a missing member into the text "null", which is
                    // compared like any other reason.
                    String qualityLimitationReason = String.valueOf(members.get("qualityLimitationReason"));

                    // Each matching entry is compared with the previous one. If a report holds two
                    // outbound video entries with reasons none and bandwidth, the value flips on
                    // each entry, and both are posted on every report.
                    if (!qualityLimitationReason.equals(lastQualityLimitationReason)) {
                        logger.verboseLabeled("onPeerConnectionStatsReady", "Quality limitation reason changed: " + qualityLimitationReason);
                        mainHandler.post(() -> notifyQualityLimitation(qualityLimitationReason));
                    }
                    // Updated even when unchanged, so the next comparison always uses the entry
                    // seen most recently.
                    lastQualityLimitationReason = qualityLimitationReason;
                }
            }
        }

        @Override
        public void onDataChannel(String id, String name) {
            logger.debug("onDataChannel, id: " + id + ", label: " + name);
            mainHandler.post(() -> notifyDataChannel(id, name));
        }

        // Runs on the main thread under the lock. It looks up the peer by id and then the data
        // track by channel label. It notifies onDataTrackEnabled only when both exist.
        private void notifyDataChannel(String id, String name) {
            try {
                lock.lock();
                // Reads the outer field rather than a captured copy. null means disconnectInternal
                // has already cleared the room.
                Map<String, RemotePeer> remotePeers = EglContextHolder.this.remotePeers;

                if (remotePeers == null) {
                    logger.warn("Room is already finished.");
                    return;
                }

                RemotePeer remotePeer = remotePeers.get(id);

                if (remotePeer == null) {
                    logger.warn("Remote peer not found.");
                    return;
                }

                RemoteDataTrack track = remotePeer.getDataTracks().get(name);
                if (track != null) {
                    if (remotePeerListener != null) {
                        remotePeerListener.onDataTrackEnabled(remotePeer, track);
                    }
                } else {
                    logger.warn("Remote data track not found.");
                }
            } finally {
                lock.unlock();
            }
        }

        // The listener is checked before locking, so no lock is taken when nobody is listening.
        private void notifyVadActivity(String id, int volume) {
            if (remotePeerListener == null) {
                return;
            }

            try {
                lock.lock();
                Map<String, RemotePeer> remotePeers = EglContextHolder.this.remotePeers;

                if (remotePeers == null) {
                    logger.warn("Room is already finished.");
                    return;
                }

                RemotePeer remotePeer = remotePeers.get(id);

                if (remotePeer == null) {
                    logger.warn("Remote peer not found.");
                    return;
                }
                remotePeerListener.onVADActivity(remotePeer, volume);
            } finally {
                lock.unlock();
            }
        }

        // Reports the connection, then replays the current state of each audio and video track.
        // Only tracks that are already enabled are reported; disabled tracks produce no call. Data
        // tracks are announced separately through onDataChannel.
        private void notifyPeerConnected(String id) {
            try {
                lock.lock();
                Map<String, RemotePeer> remotePeers = EglContextHolder.this.remotePeers;

                if (remotePeers == null) {
                    logger.warn("Room is already finished.");
                    return;
                }

                RemotePeer remotePeer = remotePeers.get(id);

                if (remotePeer == null) {
                    logger.warn("Remote peer not found.");
                    return;
                }

                if (roomListener != null) {
                    roomListener.onPeerConnected(EglContextHolder.this, remotePeer);
                }

                if (remotePeerListener != null) {
                    if (remotePeer.getAudioTracks() != null) {
                        for (Map.Entry<String, RemoteAudioTrack> entry: remotePeer.getAudioTracks().entrySet()) {
                            RemoteAudioTrack track = entry.getValue();

                            if (track.isEnabled()) {
                                remotePeerListener.onAudioTrackEnabled(remotePeer, track);
                            }
                        }
                    }

                    if (remotePeer.getVideoTracks() != null) {
                        for (Map.Entry<String, RemoteVideoTrack> entry: remotePeer.getVideoTracks().entrySet()) {
                            RemoteVideoTrack track = entry.getValue();

                            if (track.isEnabled()) {
                                remotePeerListener.onVideoTrackEnabled(remotePeer, track);
                            }
                        }
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        // Binary messages pass the copied ByteBuffer straight to the listener. Text messages are
        // decoded as UTF-8 and delivered as a String.
        private void notifyDataMessage(String id, String name, DataChannel.Buffer buffer) {
            if (remoteDataListener == null) {
                return;
            }

            try {
                lock.lock();
                Map<String, RemotePeer> remotePeers = EglContextHolder.this.remotePeers;

                if (remotePeers == null) {
                    logger.warn("Room is already finished.");
                    return;
                }

                RemotePeer remotePeer = remotePeers.get(id);

                if (remotePeer == null) {
                    logger.warn("Remote peer not found.");
                    return;
                }

                RemoteDataTrack track = remotePeer.getDataTracks().get(name);
                if (track != null) {
                    if (buffer.binary) {
                        remoteDataListener.onMessage(remotePeer, track, buffer.data);
                    } else {
                        ByteBuffer data = buffer.data;
                        // The array is sized from the buffer's capacity, and the whole array is
                        // filled from the buffer's current position.
                        byte[] bytes = new byte[data.capacity()];
                        data.get(bytes);
                        String message = new String(bytes, Charset.forName("UTF-8"));
                        logger.debug("onMessage: " + message);
                        remoteDataListener.onMessage(remotePeer, track, message);
                    }
                } else {
                    logger.warn("Remote data track not found.");
                }
            } finally {
                lock.unlock();
            }
        }

        // These three stats helpers check the listener again on the main thread.
        // unregisterStatsListener may have cleared it between the post and the run.
        private void notifyQualityLimitation(String reason) {
            if (statsListener != null) {
                statsListener.onQualityLimitation(reason);
            }
        }

        private void notifyStats(StatsReport statsReport) {
            if (statsListener != null) {
                statsListener.onStats(statsReport);
            }
        }

        private void notifyTransportStats(TransportStats transportStats) {
            if (statsListener != null) {
                statsListener.onTransportStats(transportStats);
            }
        }
    };

    /**
     * Builds one log record for a departing remote peer, but only when logging is enabled. It
     * combines the local id and the shared list of local addresses, this peer's remote addresses,
     * the session's log file path and time, and the first room URL together with the ICE URLs.
     * Both callers hold the lock and call it before releasing the session. It reads localPeer, so
     * disconnectInternal records the remote peers before it clears localPeer.
     */
    private void recordRtcEventLog(RemotePeerSession remotePeer) {
        if (rtcEventLogData != null) {
            RtcEventLogData logData = new RtcEventLogData();
            logData.setLocalID(localPeer.getId());

            if (localIceAddresses != null) {
                logData.setLocalIP(localIceAddresses.get(localPeer.getId()));
            }
            logData.setRemoteID(remotePeer.getId());

            if (remoteIceAddresses != null) {
                logData.setRemoteIP(remoteIceAddresses.get(remotePeer.getId()));
            }
            logData.setLogFilePath(remotePeer.getLogFilePath());
            logData.setRtcLogTimeMillis(remotePeer.getRtcLogTimeMillis());

            if (roomInfo != null) {
                logData.setRoomServer(roomInfo.roomUrls.get(0));
                logData.setIceServers(roomInfo.iceUrls);
            }

            rtcEventLogData.add(logData);
        }
    }

    /**
     * Creates the shared EglBase only if no instance has created one yet. Each instance still gets
     * its own executor, which releaseResources shuts down.
     */
    public EglContextHolder(
            Context context,
            RoomListener roomListener,
            RemotePeerListener remotePeerListener,
            RemoteDataListener remoteDataListener) {
        super(context, roomListener, remotePeerListener, remoteDataListener);

        // The shared EGL base is created once. Each instance creates its own executor.
        if (eglBase == null) {
            eglBase = EglBase.create();
        }
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Posts the removal so it runs on the main thread under the lock. Used both for
     * peer-connection errors and for participant-disconnected messages.
     */
    private void removePeer(String id) {
        mainHandler.post(() -> removeRemotePeer(id));
    }

    private boolean isValidIceServerList(List<String> iceServerList) {
        if (iceServerList == null) {
            return false;
        }

        for (String server: iceServerList) {
            if (!server.startsWith("stun:") && !server.startsWith("turn:") && !server.startsWith("turns:")) {
                return false;
            }
        }

        return true;
    }

    /**
     * The null-or-empty check happens before locking. Under the lock, the peer is removed first,
     * so later lookups for this id miss. Next comes one disabled notice for each enabled audio,
     * video and data track, then onPeerDisconnected, the log record, and finally release.
     */
    private void removeRemotePeer(String id) {
        if (remotePeers == null || remotePeers.isEmpty()) {
            return;
        }

        try {
            lock.lock();
            // The cast holds because addRemotePeer and handleOffer only ever put RemotePeerSession
            // instances into the map.
            RemotePeerSession remotePeer = (RemotePeerSession) remotePeers.remove(id);

            if (remotePeer == null) {
                logger.errorMessage("Can not find remote peer.");
                return;
            }

            if (remotePeerListener != null) {
                if (remotePeer.getAudioTracks() != null) {
                    for (Map.Entry<String, RemoteAudioTrack> entry: remotePeer.getAudioTracks().entrySet()) {
                        RemoteAudioTrack track = entry.getValue();

                        if (track.isEnabled()) {
                            remotePeerListener.onAudioTrackDisabled(remotePeer, track);
                        }
                    }
                }

                if (remotePeer.getVideoTracks() != null) {
                    for (Map.Entry<String, RemoteVideoTrack> entry: remotePeer.getVideoTracks().entrySet()) {
                        RemoteVideoTrack track = entry.getValue();

                        if (track.isEnabled()) {
                            remotePeerListener.onVideoTrackDisabled(remotePeer, track);
                        }
                    }
                }

                if (remotePeer.getDataTracks() != null) {
                    for (Map.Entry<String, RemoteDataTrack> entry: remotePeer.getDataTracks().entrySet()) {
                        RemoteDataTrack track = entry.getValue();

                        if (track.isEnabled()) {
                            remotePeerListener.onDataTrackDisabled(remotePeer, track);
                        }
                    }
                }

            }

            if (roomListener != null) {
                roomListener.onPeerDisconnected(EglContextHolder.this, remotePeer);
            }

            recordRtcEventLog(remotePeer);
            remotePeer.release();
        } finally {
            lock.unlock();
        }
    }

    /**
     * getString and getInt throw JSONException when sdpMid, sdpMLineIndex or candidate is absent.
     * Callers catch that exception and log it.
     */
    private IceCandidate parseIceCandidate(JSONObject json) throws JSONException {
        return new IceCandidate(
                json.getString("sdpMid"),
                json.getInt("sdpMLineIndex"),
                json.getString("candidate")
        );
    }

    /**
     * Handles the batch form. The whole array is parsed before any candidate is added, so one
     * malformed entry drops the entire batch. Unlike addRemoteIceCandidate, candidates for an
     * unknown peer are logged and discarded rather than buffered.
     */
    private void handleRemoteCandidates(String id, JSONObject payload) {
        try {
            lock.lock();
            Map<String, RemotePeer> remotePeers = EglContextHolder.this.remotePeers;

            if (remotePeers == null) {
                logger.warn("Room is already finished.");
                return;
            }

            RemotePeerSession remotePeer = (RemotePeerSession) remotePeers.get(id);

            if (remotePeer == null) {
                logger.errorMessage("Can not find remote peer.");
                return;
            }

            try {
                JSONArray array = payload.getJSONArray("candidates");
                IceCandidate[] candidates = new IceCandidate[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    candidates[i] = parseIceCandidate(array.getJSONObject(i));
                }
                remotePeer.addIceCandidates(candidates);
            } catch (JSONException e) {
                logger.error("", e);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Teardown runs in two stages. Under the lock, each remote session is recorded and released,
     * the map is cleared, and the local peer is released. Outside the lock, signaling is closed,
     * collected logs are dispatched, and the room listener is told it is disconnected.
     */
    private void disconnectInternal() {
        logger.debug("disconnect");

        try {
            lock.lock();

            logger.debug("remote peer release");
            if (remotePeers != null) {
                for (Map.Entry<String, RemotePeer> entry: remotePeers.entrySet()) {
                    RemotePeerSession remotePeer = (RemotePeerSession) entry.getValue();
                    recordRtcEventLog(remotePeer);
                    remotePeer.release();
                }
                remotePeers.clear();
                // A null map marks the room as finished. Every handler checks for it and returns
                // early instead of creating or looking up peers.
                remotePeers = null;
            }

            logger.debug("local peer release");
            if (localPeer != null) {
                LocalPeerImpl defaultLocalPeer = (LocalPeerImpl) localPeer;
                defaultLocalPeer.release();
                localPeer = null;
            }
        } finally {
            lock.unlock();
        }

        if (signalingChannel != null) {
            signalingChannel.disconnect();
            // Cleared so that the trackStateListener and observer paths no longer hold this
            // channel.
            signalingChannel = null;
        }

        // The whole list is dispatched once, at the end of the room.
        if (rtcEventLogData != null && connectParameters.getRtcEventLogConfig() != null
                && connectParameters.getRtcEventLogConfig().getRtcEventLogListener() != null) {
            connectParameters.getRtcEventLogConfig().getRtcEventLogListener().onDispatch(rtcEventLogData);
        }

        logger.debug("disconnect done");
        roomListener.onDisconnected(EglContextHolder.this, null);
        // Clears the static reference, so the next constructor or getEglBase call creates a new
        // EglBase.
        eglBase = null;
    }

    /**
     * Parses first, then routes the candidate by peer. For an unknown id it is buffered. For
     * example, if candidates c1 and c2 for bob arrive before bob connects, the buffer becomes
     * {bob=[c1, c2]}, and addRemotePeer or handleOffer later replays both. For a known peer it is
     * added at once and, with logging on, its reflexive address is recorded.
     */
    private void addRemoteIceCandidate(JSONObject payload, String id) {
        try {
            lock.lock();
            IceCandidate candidate = parseIceCandidate(payload);
            Map<String, RemotePeer> remotePeers = EglContextHolder.this.remotePeers;

            if (remotePeers == null) {
                logger.warn("Room is already finished.");
                return;
            }

            RemotePeerSession remotePeer = (RemotePeerSession) remotePeers.get(id);

            if (remotePeer == null) {
                logger.debug("Can not find remote peer.");

                if (pendingIceCandidates == null) {
                    pendingIceCandidates = new HashMap<>();
                }

                if (pendingIceCandidates.containsKey(id)) {
                    pendingIceCandidates.get(id).add(candidate);
                } else {
                    List<IceCandidate> candidates = new ArrayList<>();
                    candidates.add(candidate);
                    pendingIceCandidates.put(id, candidates);
                }
            } else {
                remotePeer.addIceCandidate(candidate);

                if (connectParameters.getRtcEventLogConfig() != null) {
                    if (remoteIceAddresses == null) {
                        remoteIceAddresses = new HashMap<>();
                    }

                    // Candidates replayed from the buffer skip this recording step, because
                    // addRemotePeer and handleOffer call addIceCandidate directly.
                    String address = IceCandidateParser.extractReflexiveAddress(candidate);
                    if (address != null) {
                        ArrayList<String> addresses = remoteIceAddresses.get(remotePeer.getId());
                        if (addresses == null) {
                            addresses = new ArrayList<>();
                        }

                        addresses.add(address);
                        remoteIceAddresses.put(remotePeer.getId(), addresses);
                    }
                }
            }
        } catch (JSONException e) {
            logger.error("", e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns null for a null or empty array, and also on any parse error, which discards any
     * partial map. A missing isEnabled reads as false through optBoolean, so [{"trackName":"mic"}]
     * gives {mic=false}. A repeated trackName keeps its last value.
     */
    private Map<String, Boolean> parseAudioTrackStates(JSONArray audioTracks) {
        try {
            if (audioTracks != null && audioTracks.length() > 0) {
                Map<String, Boolean> audioTrackStates = new HashMap<>();

                for (int i = 0; i < audioTracks.length(); i++) {
                    JSONObject track = audioTracks.getJSONObject(i);
                    audioTrackStates.put(track.getString("trackName"), track.optBoolean("isEnabled"));
                }

                return audioTrackStates;
            }
        } catch (JSONException e) {
            logger.error("", e);
        }

        return null;
    }

    /**
     * Same rules as parseAudioTrackStates, applied to the videoTracks array.
     */
    private Map<String, Boolean> parseVideoTrackStates(JSONArray videoTracks) {
        try {
            if (videoTracks != null && videoTracks.length() > 0) {
                Map<String, Boolean> videoTrackStates = new HashMap<>();

                for (int i = 0; i < videoTracks.length(); i++) {
                    JSONObject track = videoTracks.getJSONObject(i);
                    videoTrackStates.put(track.getString("trackName"), track.optBoolean("isEnabled"));
                }

                return videoTrackStates;
            }
        } catch (JSONException e) {
            logger.error("", e);
        }

        return null;
    }

    /**
     * Handles participant-connected. A missing identity is logged and ignored. The finished-room
     * check runs before locking, and a duplicate id is ignored. The session is stored in the map
     * before its handshake starts, so any lookup by its id already finds it. Buffered candidates
     * for the id are then replayed.
     */
    private void addRemotePeer(JSONObject payload) {
        String remotePeerId = null;

        try {
            remotePeerId = payload.getString("identity");
        } catch (JSONException e) {
            logger.error("participant-connected error.", e);
        }

        if (remotePeerId == null) {
            return;
        }

        if (remotePeers == null) {
            logger.errorMessage("Room is already finished.");
            return;
        }

        try {
            lock.lock();
            if (remotePeers.containsKey(remotePeerId)) {
                logger.errorMessage("Already has this remote peer.");
                return;
            }

            // The positional slots that handleOffer fills from the offer's states (false,
            // audioEnabled, two track-state maps, dataEnabled) are given fixed values here: true,
            // true, null, null and false.
            RemotePeerSession remotePeer = new RemotePeerSession(
                    context,
                    remotePeerId,
                    eglBase,
                    executor,
                    true,
                    true,
                    null,
                    null,
                    false,
                    (LocalPeerImpl) localPeer,
                    peerConnectionParams,
                    peerConnectionObserver
            );

            remotePeers.put(remotePeerId, remotePeer);
            remotePeer.startHandshake();

            if (pendingIceCandidates != null && pendingIceCandidates.containsKey(remotePeerId)) {
                logger.errorMessage("addRemoteIceCandidate");
                for (IceCandidate candidate: pendingIceCandidates.get(remotePeerId)) {
                    remotePeer.addIceCandidate(candidate);
                }

                pendingIceCandidates.remove(remotePeerId);

                // Returning the map to null keeps the lazy-creation check in addRemoteIceCandidate
                // consistent.
                if (pendingIceCandidates.isEmpty()) {
                    pendingIceCandidates = null;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Applies the answer's states to an existing session, then sets the remote answer SDP. A
     * missing states object throws before anything is applied. A missing sdp throws after the
     * states have already been set, so the session keeps the new states but gets no remote
     * description.
     */
    private void handleAnswer(String id, JSONObject payload) {
        try {
            lock.lock();
            Map<String, RemotePeer> remotePeers = EglContextHolder.this.remotePeers;

            if (remotePeers == null) {
                logger.warn("Room is already finished.");
                return;
            }

            RemotePeerSession remotePeer = (RemotePeerSession) remotePeers.get(id);

            if (remotePeer == null) {
                logger.errorMessage("Can not find remote peer.");
                return;
            }

            try {
                JSONObject states = payload.getJSONObject("states");
                remotePeer.setAudioEnabled(states.optBoolean("audioEnabled"));
                remotePeer.setAudioEnabledMap(parseAudioTrackStates(states.optJSONArray("audioTracks")));
                remotePeer.setVideoEnabledMap(parseVideoTrackStates(states.optJSONArray("videoTracks")));
                // The dataEnabled flag is what setReconnectAllowed receives.
                remotePeer.setReconnectAllowed(states.optBoolean("dataEnabled"));

                String sdp = payload.getString("sdp");
                // The canonical form answer maps to SessionDescription.Type.ANSWER.
                SessionDescription.Type type = SessionDescription.Type.fromCanonicalForm("answer");
                SessionDescription sessionDescription = new SessionDescription(type, sdp);
                remotePeer.handleRemoteDescription(sessionDescription);
            } catch (JSONException e) {
                logger.error("", e);
                return;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Creates a session from the offer's states when the id is new. An offer from a peer that
     * already exists is logged and otherwise ignored. The session is put into the map, its
     * handshake is started, and only then is the remote offer applied. Buffered candidates are
     * replayed last.
     */
    private void handleOffer(String id, JSONObject payload) {
        try {
            lock.lock();
            Map<String, RemotePeer> remotePeers = EglContextHolder.this.remotePeers;

            if (remotePeers == null) {
                logger.warn("Room is already finished.");
                return;
            }

            if (!remotePeers.containsKey(id)) {
                try {
                    RemotePeerSession remotePeer;
                    // A missing states object throws here, before any session exists.
                    JSONObject states = payload.getJSONObject("states");
                    remotePeer = new RemotePeerSession(
                            context,
                            id,
                            eglBase,
                            executor,
                            false,
                            states.optBoolean("audioEnabled"),
                            parseAudioTrackStates(states.optJSONArray("audioTracks")),
                            parseVideoTrackStates(states.optJSONArray("videoTracks")),
                            states.optBoolean("dataEnabled"),
                            (LocalPeerImpl) localPeer,
                            peerConnectionParams,
                            peerConnectionObserver
                    );
                    remotePeers.put(id, remotePeer);

                    // If sdp is missing, the exception comes after the put above. The session
                    // stays in the map, but no handshake has started.
                    String sdp = payload.getString("sdp");
                    SessionDescription.Type type = SessionDescription.Type.fromCanonicalForm("offer");
                    SessionDescription sessionDescription = new SessionDescription(type, sdp);

                    remotePeer.startHandshake();
                    remotePeer.handleRemoteDescription(sessionDescription);

                    if (pendingIceCandidates != null && pendingIceCandidates.containsKey(id)) {
                        logger.errorMessage("addRemoteIceCandidate");
                        for (IceCandidate candidate: pendingIceCandidates.get(id)) {
                            remotePeer.addIceCandidate(candidate);
                        }

                        pendingIceCandidates.remove(id);

                        if (pendingIceCandidates.isEmpty()) {
                            pendingIceCandidates = null;
                        }
                    }
                } catch (JSONException e) {
                    logger.error("", e);
                    return;
                }
            } else {
                logger.errorMessage("Already has this remote peer.");
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Allocates a buffer of the same capacity and rewinds the source so the copy starts at index
     * 0. put copies up to the source limit. The source is rewound again so its position returns to
     * 0, and the copy is flipped to be readable from 0 to the bytes written. For example, capacity
     * 16 and limit 10 give a copy with limit 10 and capacity 16. The Buffer casts bind the calls
     * to the java.nio.Buffer signatures.
     */
    private ByteBuffer copyBuffer(ByteBuffer buffer) {
        ByteBuffer newBuffer = ByteBuffer.allocate(buffer.capacity());
        ((Buffer) buffer).rewind();
        newBuffer.put(buffer);
        ((Buffer) buffer).rewind();
        ((Buffer) newBuffer).flip();
        return newBuffer;
    }

    /**
     * Applies a remote peer's video-enabled broadcast. The new state is not compared with the old
     * one, so the listener is called even when the track already had that state.
     */
    private void setRemoteVideoTrackEnabled(String id, String name, boolean isEnabled) {
        try {
            lock.lock();
            Map<String, RemotePeer> remotePeers = EglContextHolder.this.remotePeers;

            if (remotePeers == null) {
                logger.warn("Room is already finished.");
                return;
            }

            RemotePeer remotePeer = remotePeers.get(id);

            if (remotePeer == null) {
                logger.errorMessage("Can not find remote peer.");
                return;
            }

            Map<String, RemoteVideoTrack> videoTracks = remotePeer.getVideoTracks();
            if (videoTracks == null || videoTracks.isEmpty()) {
                logger.errorMessage("Does not have any video tracks.");
                return;
            }

            RemoteVideoTrack videoTrack = videoTracks.get(name);
            if (videoTrack != null) {
                videoTrack.enable(isEnabled);
                logger.debug("track " + videoTrack.getName() + " " + videoTrack.isEnabled());

                if (remotePeerListener != null) {
                    if (isEnabled) {
                        remotePeerListener.onVideoTrackEnabled(remotePeer, videoTrack);
                    } else {
                        remotePeerListener.onVideoTrackDisabled(remotePeer, videoTrack);
                    }
                }
            } else {
                logger.errorMessage("Cannot find video track " + name);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Audio counterpart of setRemoteVideoTrackEnabled, with the same lookups and the same
     * unconditional listener call.
     */
    private void setRemoteAudioTrackEnabled(String id, String name, boolean isEnabled) {
        try {
            lock.lock();
            Map<String, RemotePeer> remotePeers = EglContextHolder.this.remotePeers;

            if (remotePeers == null) {
                logger.warn("Room is already finished.");
                return;
            }

            RemotePeer remotePeer = remotePeers.get(id);

            if (remotePeer == null) {
                logger.errorMessage("Can not find remote peer.");
                return;
            }

            Map<String, RemoteAudioTrack> audioTracks = remotePeer.getAudioTracks();
            if (audioTracks == null || audioTracks.isEmpty()) {
                logger.errorMessage("Does not have any video tracks.");
                return;
            }

            RemoteAudioTrack audioTrack = audioTracks.get(name);
            if (audioTrack != null) {
                audioTrack.enable(isEnabled);
                logger.debug("track " + audioTrack.getName() + " " + audioTrack.isEnabled());

                if (remotePeerListener != null) {
                    if (isEnabled) {
                        remotePeerListener.onAudioTrackEnabled(remotePeer, audioTrack);
                    } else {
                        remotePeerListener.onAudioTrackDisabled(remotePeer, audioTrack);
                    }
                }
            } else {
                logger.errorMessage("Cannot find video track " + name);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Lazily creates the shared EglBase for callers outside an instance. It takes no lock.
     */
    static EglBase getEglBase() {
        if (eglBase == null) {
            eglBase = EglBase.create();
        }

        return eglBase;
    }

    /**
     * shutdown stops the executor from accepting new tasks. Tasks already queued still run. Used
     * when join fails.
     */
    void releaseResources() {
        logger.debug("release");

        executor.shutdown();

        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
    }

    @Override
    public void onVideoEnableReceived(String id, String name, boolean isEnabled) {
        logger.debug("onVideoEnableReceived, from: " + id + " " + name + " " + isEnabled);
        // Posted so the track lookup runs on the main thread under the lock.
        mainHandler.post(() -> setRemoteVideoTrackEnabled(id, name, isEnabled));
    }

    @Override
    public void onAnswerReceived(String id, JSONObject answer) {
        mainHandler.post(() -> handleAnswer(id, answer));
    }

    /**
     * The heartbeat starts right away on the signaling callback thread. Only the onConnected
     * notice is posted to the main thread.
     */
    @Override
    public void onOpen() {
        logger.debug("onOpen");
        signalingChannel.startHeartbeat();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (roomListener != null) {
                    roomListener.onConnected(EglContextHolder.this);
                }
            }
        });
    }

    @Override
    public void onOfferReceived(String id, JSONObject offer) {
        logger.debug("onOfferReceived, from: " + id);
        mainHandler.post(() -> handleOffer(id, offer));
    }

    @Override
    public void onAudioEnableReceived(String id, String name, boolean isEnabled) {
        logger.debug("onAudioEnableReceived, from: " + id + " " + isEnabled);
        mainHandler.post(() -> setRemoteAudioTrackEnabled(id, name, isEnabled));
    }

    /**
     * The flag is set before the teardown is posted. A join that arrives after this returns early,
     * even if disconnectInternal has not run yet.
     */
    @Override
    public void disconnect() {
        disconnecting = true;
        mainHandler.post(this::disconnectInternal);
    }

    /**
     * A closed signaling connection leads to the same full teardown as a user-requested
     * disconnect.
     */
    @Override
    public void onClose() {
        logger.debug("onClose");
        disconnect();
    }

    /**
     * The identity field is required. Without it the message is logged and dropped.
     */
    @Override
    public void onPeerDisconnectedReceived(JSONObject payload) {
        logger.debug("onPeerDisconnectedReceived");
        String remotePeerId = null;

        try {
            remotePeerId = payload.getString("identity");
        } catch (JSONException e) {
            logger.error("participant-disconnected error.", e);
        }

        if (remotePeerId == null) {
            return;
        }

        removePeer(remotePeerId);
    }

    @Override
    public void onIceCandidatesReceived(String id, JSONObject payload) {
        mainHandler.post(() -> handleRemoteCandidates(id, payload));
    }

    @Override
    public void onPeerConnectedReceived(JSONObject payload) {
        logger.debug("onPeerConnectedReceived");
        // Parsing happens inside the posted task, so addRemotePeer performs all of its checks on
        // the main thread.
        mainHandler.post(() -> addRemotePeer(payload));
    }

    @Override
    public void onIceCandidateReceived(String id, JSONObject payload) {
        mainHandler.post(() -> addRemoteIceCandidate(payload, id));
    }

    /**
     * Rewrites loopback URLs on emulators, then reads the local identity and room name from the
     * token and checks the ICE server list. Either failure reports onConnectionFailed and releases
     * resources. On success it builds the peer parameters and local peer, prepares the log list,
     * and connects signaling to the first room URL.
     */
    @Override
    public void join(ConnectParameters connectParameters, RoomInfoFetcher.RoomInfo roomInfo) {
        if (disconnecting) {
            logger.debug("Room is disconnecting.");
            return;
        }

        this.connectParameters = connectParameters;
        this.roomInfo = roomInfo;

        // Any single match among these Build fields is enough to treat the device as an emulator.
        boolean isEmulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);

        // an emulator reaches the host machine's loopback through 10.0.2.2
        if (isEmulator) {
            if (roomInfo.roomUrls != null) {
                List<String> urls = new ArrayList<>();
                for (String url: roomInfo.roomUrls) {
                    String replacedUrl = url.replace("127.0.0.1", "10.0.2.2");
                    logger.warn("replacing room URL: " + url + " => " + replacedUrl);
                    urls.add(replacedUrl);
                }
                // Replaces the list on the caller's RoomInfo object, so that object keeps the
                // rewritten URLs afterwards.
                roomInfo.roomUrls = urls;
            }

            if (roomInfo.iceUrls != null) {
                List<String> iceServers = new ArrayList<>();
                for (String server: roomInfo.iceUrls) {
                    String replacedServer = server.replace("127.0.0.1", "10.0.2.2");
                    logger.warn("replacing ICE server: " + server + " => " + replacedServer);
                    iceServers.add(replacedServer);
                }
                roomInfo.iceUrls = iceServers;
            }
        }

        String localPeerId, roomName;

        try {
            // The payload must contain grant.identity and grant.room.name. A missing key, or a
            // token that cannot be decoded, goes to the catch below.
            JSONObject payload = AccessTokenParser.parseToken(this.connectParameters.getAccessToken()).payload;
            JSONObject grant = payload.getJSONObject("grant");
            localPeerId = grant.getString("identity");

            JSONObject validRoom = grant.getJSONObject("room");
            roomName = validRoom.getString("name");

            // The room's id and name both become the room name taken from the token.
            id = name = roomName;
        } catch (UnsupportedEncodingException | JSONException e) {
            roomListener.onConnectionFailed(this, new RoomException(ErrorCode.ACCESS_TOKEN_INVALID_EXCEPTION));
            releaseResources();
            return;
        }

        // Checked after the emulator rewrite, so the rewritten URLs are the ones validated.
        if (!isValidIceServerList(roomInfo.iceUrls)) {
            roomListener.onConnectionFailed(this, new RoomException(ErrorCode.ICE_SERVERS_INVALID_EXCEPTION));
            releaseResources();
            return;
        }

        peerConnectionParams = new PeerConfigBuilder(context).build(connectParameters);
        localPeer = new LocalPeerImpl(
                context,
                localPeerId,
                eglBase,
                executor,
                peerConnectionParams,
                this.connectParameters,
                roomInfo,
                trackStateListener
        );

        if (connectParameters.getRtcEventLogConfig() != null) {
            rtcEventLogData = new ArrayList<>();
        }

        // This instance is the channel's listener, so its callbacks arrive in the on* methods
        // above.
        signalingChannel = new SignalingChannel(localPeerId, roomInfo.roomToken, this);
        signalingChannel.connect(URI.create(roomInfo.roomUrls.get(0)));
    }

    @Override
    public void registerStatsListener(StatsListener statsListener) {
        // The field is read on stats callback threads and checked again on the main thread before
        // each notification.
        this.statsListener = statsListener;
    }

    @Override
    public void unregisterStatsListener() {
        this.statsListener = null;
    }
}
