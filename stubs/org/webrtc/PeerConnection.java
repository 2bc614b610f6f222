// Stand-in for org.webrtc (Android's WebRTC engine is not available here). It hands the work to
// webrtc-java (dev.onvoid.webrtc: libwebrtc on the JVM), so SDP, ICE, DTLS, SCTP data channels
// and RTP are real; on a host the connections find each other through its network interfaces.
// As on Android, the Observer, SdpObserver and stats callbacks run later on libwebrtc's
// signaling thread, not before the call returns.
//  - onAddTrack comes for each remote track (with a stand-in RtpReceiver, track and MediaStream),
//    then onAddStream the first time a stream is seen (the engine itself only sends it in Plan B).
//  - OfferToReceiveAudio/Video constraints are not passed on (the engine has no such option).
//  - Remote video frames are not handed to VideoSinks, and local VideoSource frames stay local.
//  - The legacy getStats(StatsObserver, track) is built from the standard stats: the selected
//    candidate pair (googCandidatePair), its candidates and one ssrc report per sent/received track.
package org.webrtc;

import dev.onvoid.webrtc.PeerConnectionObserver;
import dev.onvoid.webrtc.RTCDataChannel;
import dev.onvoid.webrtc.RTCIceConnectionState;
import dev.onvoid.webrtc.RTCIceGatheringState;
import dev.onvoid.webrtc.RTCPeerConnection;
import dev.onvoid.webrtc.RTCPeerConnectionState;
import dev.onvoid.webrtc.RTCRtpReceiver;
import dev.onvoid.webrtc.RTCSdpType;
import dev.onvoid.webrtc.RTCSessionDescription;
import dev.onvoid.webrtc.RTCSignalingState;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PeerConnection {

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this(Collections.singletonList(uri), username, password);
        }

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            private Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password);
            }
        }
    }

    public enum SdpSemantics {
        PLAN_B, UNIFIED_PLAN
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum PeerConnectionState {
        NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        /** Voice activity once enableVAD(true) was called; never called by the stand-in. */
        default void onVadActivity(int activity) {
        }
    }

    private final RTCPeerConnection connection;
    private final List<RtpSender> senders = new CopyOnWriteArrayList<>();
    private final List<DataChannel> dataChannels = new CopyOnWriteArrayList<>();
    private final Map<String, MediaStreamTrack> remoteTracks = new ConcurrentHashMap<>();
    private final Map<String, MediaStream> remoteStreams = new ConcurrentHashMap<>();

    private volatile Observer observer;
    private volatile boolean closed;

    PeerConnection(dev.onvoid.webrtc.PeerConnectionFactory engine, RTCConfiguration configuration,
            Observer observer) {
        this.observer = observer;
        dev.onvoid.webrtc.RTCConfiguration config = new dev.onvoid.webrtc.RTCConfiguration();
        // Only each ICE server's urls, username and password reach the engine. sdpSemantics is
        // never read, so asking for PLAN_B has no effect here, unlike Android, which passes it to
        // its engine.
        if (configuration != null && configuration.iceServers != null) {
            for (IceServer server : configuration.iceServers) {
                dev.onvoid.webrtc.RTCIceServer iceServer = new dev.onvoid.webrtc.RTCIceServer();
                iceServer.urls = new ArrayList<>(server.urls);
                iceServer.username = server.username;
                iceServer.password = server.password;
                config.iceServers.add(iceServer);
            }
        }
        connection = engine.createPeerConnection(config, new Events());
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed) {
            sdpObserver.onCreateFailure("PeerConnection is closed");
            return;
        }
        connection.createOffer(new dev.onvoid.webrtc.RTCOfferOptions(), created(sdpObserver));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed) {
            sdpObserver.onCreateFailure("PeerConnection is closed");
            return;
        }
        connection.createAnswer(new dev.onvoid.webrtc.RTCAnswerOptions(), created(sdpObserver));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed || sdp == null) {
            sdpObserver.onSetFailure(closed ? "PeerConnection is closed" : "SessionDescription is null");
            return;
        }
        connection.setLocalDescription(toEngine(sdp), set(sdpObserver));
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed || sdp == null) {
            sdpObserver.onSetFailure(closed ? "PeerConnection is closed" : "SessionDescription is null");
            return;
        }
        connection.setRemoteDescription(toEngine(sdp), set(sdpObserver));
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (closed || candidate == null) {
            return false;
        }
        try {
            connection.addIceCandidate(new dev.onvoid.webrtc.RTCIceCandidate(
                    candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        if (closed || candidates == null) {
            return false;
        }
        dev.onvoid.webrtc.RTCIceCandidate[] removed = new dev.onvoid.webrtc.RTCIceCandidate[candidates.length];
        for (int i = 0; i < candidates.length; i++) {
            removed[i] = new dev.onvoid.webrtc.RTCIceCandidate(
                    candidates[i].sdpMid, candidates[i].sdpMLineIndex, candidates[i].sdp);
        }
        connection.removeIceCandidates(removed);
        return true;
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (track == null) {
            throw new NullPointerException("addTrack: track is null");
        }
        List<String> ids = streamIds == null ? new ArrayList<String>() : streamIds;
        RtpSender sender = new RtpSender(track, connection.addTrack(track.engineTrack(), ids));
        senders.add(sender);
        return sender;
    }

    public List<RtpSender> getSenders() {
        return new ArrayList<>(senders);
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        dev.onvoid.webrtc.RTCDataChannelInit options = new dev.onvoid.webrtc.RTCDataChannelInit();
        // Only ordered and the two retransmit limits are copied into the engine's options.
        // Android's DataChannel.Init also carries negotiated, id and protocol, and none of them
        // reaches the engine here, so the engine keeps its own defaults for those.
        if (init != null) {
            options.ordered = init.ordered;
            options.maxPacketLifeTime = init.maxRetransmitTimeMs;
            options.maxRetransmits = init.maxRetransmits;
        }
        DataChannel channel = new DataChannel(connection.createDataChannel(label, options));
        dataChannels.add(channel);
        return channel;
    }

    /** Accepted and ignored: the engine's voice activity detection is not passed on. */
    public void enableVAD(boolean enable) {
    }

    /**
     * Takes the file descriptor and returns true; no events are written, and it leaves the
     * descriptor open.
     */
    public boolean startRtcEventLog(int fileDescriptor, int maxSizeBytes) {
        return !closed;
    }

    /** Accepted and ignored, like startRtcEventLog. */
    public void stopRtcEventLog() {
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        connection.getStats(report -> handOn(() -> callback.onStatsDelivered(toStandIn(report))));
    }

    /** Legacy stats; when track is not null, only that track's ssrc report is included. */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        connection.getStats(report -> handOn(() -> statsObserver.onComplete(legacyReports(toStandIn(report), track))));
        return true;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        for (DataChannel channel : dataChannels) {
            channel.close();
        }
        connection.close();
    }

    /** Closes the connection and drops the Observer; no callbacks follow. */
    public void dispose() {
        observer = null;
        close();
    }

    // ---- the engine's events, handed on as stand-in types ----

    private final class Events implements PeerConnectionObserver {
        @Override
        public void onSignalingChange(RTCSignalingState state) {
            toObserver(current -> current.onSignalingChange(SignalingState.valueOf(state.name().replace("PR_ANSWER", "PRANSWER"))));
        }

        @Override
        public void onConnectionChange(RTCPeerConnectionState state) {
            toObserver(current -> current.onConnectionChange(PeerConnectionState.valueOf(state.name())));
        }

        @Override
        public void onIceConnectionChange(RTCIceConnectionState state) {
            toObserver(current -> current.onIceConnectionChange(IceConnectionState.valueOf(state.name())));
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            toObserver(current -> current.onIceConnectionReceivingChange(receiving));
        }

        @Override
        public void onIceGatheringChange(RTCIceGatheringState state) {
            toObserver(current -> current.onIceGatheringChange(IceGatheringState.valueOf(state.name())));
        }

        @Override
        public void onIceCandidate(dev.onvoid.webrtc.RTCIceCandidate candidate) {
            toObserver(current -> current.onIceCandidate(new IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp)));
        }

        @Override
        public void onIceCandidatesRemoved(dev.onvoid.webrtc.RTCIceCandidate[] candidates) {
            handOn(() -> {
                IceCandidate[] removed = new IceCandidate[candidates.length];
                for (int i = 0; i < candidates.length; i++) {
                    removed[i] = new IceCandidate(candidates[i].sdpMid, candidates[i].sdpMLineIndex, candidates[i].sdp);
                }
                toObserver(current -> current.onIceCandidatesRemoved(removed));
            });
        }

        @Override
        public void onDataChannel(RTCDataChannel remote) {
            handOn(() -> {
                DataChannel channel = new DataChannel(remote);
                dataChannels.add(channel);
                toObserver(current -> current.onDataChannel(channel));
            });
        }

        @Override
        public void onRenegotiationNeeded() {
            toObserver(current -> current.onRenegotiationNeeded());
        }

        /**
         * The engine's stream objects are not usable here: streams and track ids come from the
         * a=msid line of the receiver's media section in the remote SDP.
         */
        @Override
        public void onAddTrack(RTCRtpReceiver receiver, dev.onvoid.webrtc.media.MediaStream[] streams) {
            handOn(() -> {
                Map<String, String[]> msids = msids(connection.getRemoteDescription().sdp);
                Map<String, String[]> byTrack = new LinkedHashMap<>();
                for (dev.onvoid.webrtc.RTCRtpTransceiver transceiver : connection.getTransceivers()) {
                    String mid = transceiver.getMid();
                    if (mid != null && msids.containsKey(mid)) {
                        byTrack.put(transceiver.getReceiver().getTrack().getId(), msids.get(mid));
                    }
                }
                String engineId = receiver.getTrack().getId();
                MediaStreamTrack track = remoteTrack(receiver.getTrack(), byTrack.get(engineId));
                String streamId = byTrack.containsKey(engineId) ? byTrack.get(engineId)[0] : null;
                List<MediaStream> standIns = new ArrayList<>();
                MediaStream added = null;
                if (streamId != null) {
                    MediaStream stream = remoteStreams.get(streamId);
                    if (stream == null) {
                        stream = new MediaStream(streamId);
                        for (RTCRtpReceiver other : connection.getReceivers()) {
                            String[] msid = byTrack.get(other.getTrack().getId());
                            if (msid != null && streamId.equals(msid[0])) {
                                addTo(stream, remoteTrack(other.getTrack(), msid));
                            }
                        }
                        remoteStreams.put(streamId, stream);
                        added = stream;
                    }
                    addTo(stream, track);
                    standIns.add(stream);
                }
                Observer current = observer;
                if (current == null) {
                    return;
                }
                current.onAddTrack(new RtpReceiver(track), standIns.toArray(new MediaStream[0]));
                if (added != null) {
                    current.onAddStream(added);
                }
            });
        }
    }

    /** Hands an event to the Observer, if one is still set when it runs. */
    private void toObserver(java.util.function.Consumer<Observer> event) {
        handOn(() -> {
            Observer current = observer;
            if (current != null) {
                event.accept(current);
            }
        });
    }

    /**
     * Runs an engine callback; what it throws goes to the thread's uncaught-exception handler (as on
     * Android, where it ends the app) instead of back into the engine, which would abort the JVM.
     */
    static void handOn(Runnable callback) {
        try {
            callback.run();
        } catch (Throwable t) {
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
        }
    }

    private static void addTo(MediaStream stream, MediaStreamTrack track) {
        if (track instanceof AudioTrack && !stream.audioTracks.contains(track)) {
            stream.audioTracks.add((AudioTrack) track);
        } else if (track instanceof VideoTrack && !stream.videoTracks.contains(track)) {
            stream.videoTracks.add((VideoTrack) track);
        }
    }

    /** Stream id and track id of each media section's a=msid line, by its a=mid. */
    private static Map<String, String[]> msids(String sdp) {
        Map<String, String[]> msids = new LinkedHashMap<>();
        String mid = null;
        for (String line : sdp.split("\\r?\\n")) {
            if (line.startsWith("m=")) {
                mid = null;
            } else if (line.startsWith("a=mid:")) {
                mid = line.substring("a=mid:".length()).trim();
            } else if (line.startsWith("a=msid:") && mid != null) {
                String[] parts = line.substring("a=msid:".length()).trim().split(" ");
                if (parts.length > 1 && !parts[0].equals("-")) {
                    msids.put(mid, parts);
                }
            }
        }
        return msids;
    }

    /** The stand-in for an engine's remote track, named by its a=msid track id where there is one. */
    private MediaStreamTrack remoteTrack(dev.onvoid.webrtc.media.MediaStreamTrack engineTrack, String[] msid) {
        String engineId = engineTrack.getId();
        MediaStreamTrack track = remoteTracks.get(engineId);
        if (track == null) {
            String id = msid == null ? engineId : msid[1];
            track = MediaStreamTrack.AUDIO_TRACK_KIND.equals(engineTrack.getKind())
                    ? new AudioTrack(id, engineTrack) : new VideoTrack(id, engineTrack);
            remoteTracks.put(engineId, track);
        }
        return track;
    }

    private static dev.onvoid.webrtc.CreateSessionDescriptionObserver created(SdpObserver sdpObserver) {
        return new dev.onvoid.webrtc.CreateSessionDescriptionObserver() {
            @Override
            public void onSuccess(RTCSessionDescription description) {
                handOn(() -> sdpObserver.onCreateSuccess(new SessionDescription(
                        description.sdpType == RTCSdpType.PR_ANSWER ? SessionDescription.Type.PRANSWER
                                : SessionDescription.Type.valueOf(description.sdpType.name()),
                        description.sdp)));
            }

            @Override
            public void onFailure(String error) {
                handOn(() -> sdpObserver.onCreateFailure(error));
            }
        };
    }

    private static dev.onvoid.webrtc.SetSessionDescriptionObserver set(SdpObserver sdpObserver) {
        return new dev.onvoid.webrtc.SetSessionDescriptionObserver() {
            @Override
            public void onSuccess() {
                handOn(sdpObserver::onSetSuccess);
            }

            @Override
            public void onFailure(String error) {
                handOn(() -> sdpObserver.onSetFailure(error));
            }
        };
    }

    private static RTCSessionDescription toEngine(SessionDescription sdp) {
        return new RTCSessionDescription(sdp.type == SessionDescription.Type.PRANSWER ? RTCSdpType.PR_ANSWER
                : RTCSdpType.valueOf(sdp.type.name()), sdp.description);
    }

    // ---- stats ----

    /** The engine's report with stand-in type names ("candidate-pair") and 64-bit counters as Long. */
    private static RTCStatsReport toStandIn(dev.onvoid.webrtc.RTCStatsReport report) {
        Map<String, RTCStats> stats = new LinkedHashMap<>();
        for (dev.onvoid.webrtc.RTCStats entry : report.getStats().values()) {
            Map<String, Object> members = new LinkedHashMap<>();
            for (Map.Entry<String, Object> member : entry.getAttributes().entrySet()) {
                Object value = member.getValue();
                // Unsigned 64-bit counters become Long here. Android's RTCStats hands them over as
                // BigInteger, so code that casts such a member to BigInteger works on a device but
                // fails under the stub.
                members.put(member.getKey(), value instanceof BigInteger ? ((BigInteger) value).longValue() : value);
            }
            stats.put(entry.getId(), new RTCStats(entry.getTimestamp(),
                    entry.getType().name().toLowerCase().replace('_', '-'), entry.getId(), members));
        }
        return new RTCStatsReport(report.getTimestamp(), stats);
    }

    private StatsReport[] legacyReports(RTCStatsReport report, MediaStreamTrack track) {
        double timestamp = System.currentTimeMillis();
        Map<String, RTCStats> stats = report.getStatsMap();
        RTCStats pair = null;
        for (RTCStats entry : stats.values()) {
            if ("transport".equals(entry.getType()) && entry.getMembers().get("selectedCandidatePairId") != null) {
                pair = stats.get(String.valueOf(entry.getMembers().get("selectedCandidatePairId")));
            }
        }
        List<StatsReport> reports = new ArrayList<>();
        if (pair != null) {
            Map<String, Object> members = pair.getMembers();
            RTCStats local = stats.get(String.valueOf(members.get("localCandidateId")));
            RTCStats remote = stats.get(String.valueOf(members.get("remoteCandidateId")));
            Object rtt = members.get("currentRoundTripTime");
            // The ids Conn-0-0, Cand-L01 and Cand-R01 and googActiveConnection "true" are fixed
            // strings, not values taken from the engine. googTransportType falls back to "udp"
            // when there is no local candidate. A member missing from the standard report comes
            // out as the text "null".
            reports.add(legacyReport("Conn-0-0", "googCandidatePair", timestamp,
                    "googActiveConnection", "true",
                    "bytesSent", String.valueOf(members.get("bytesSent")),
                    "bytesReceived", String.valueOf(members.get("bytesReceived")),
                    "googLocalAddress", address(local),
                    "googRemoteAddress", address(remote),
                    "googTransportType", local == null ? "udp" : String.valueOf(local.getMembers().get("protocol")),
                    "googRtt", rtt == null ? "0" : String.valueOf(Math.round(((Number) rtt).doubleValue() * 1000)),
                    "localCandidateId", "Cand-L01",
                    "remoteCandidateId", "Cand-R01"));
            reports.add(legacyCandidate("Cand-L01", "localcandidate", timestamp, local));
            reports.add(legacyCandidate("Cand-R01", "remotecandidate", timestamp, remote));
        }
        // ssrc numbers are invented, counting up from 1001: one per sender in list order, then one
        // per remote track. A number is used up even when that track is filtered out, so two
        // senders and one remote track give 1001, 1002 and 1003 even if only the remote track is
        // asked for. All byte and packet counters are the fixed string "0", unlike Android's ssrc
        // reports, which carry real values.
        int ssrc = 1000;
        for (RtpSender sender : senders) {
            MediaStreamTrack sent = sender.track();
            ssrc++;
            if (sent != null && (track == null || track == sent)) {
                reports.add(legacyReport("ssrc_" + ssrc + "_send", "ssrc", timestamp,
                        "ssrc", String.valueOf(ssrc), "googTrackId", sent.id(),
                        "mediaType", sent.kind(), "bytesSent", "0", "packetsSent", "0",
                        "packetsLost", "0"));
            }
        }
        for (MediaStreamTrack received : remoteTracks.values()) {
            ssrc++;
            if (track == null || track == received) {
                reports.add(legacyReport("ssrc_" + ssrc + "_recv", "ssrc", timestamp,
                        "ssrc", String.valueOf(ssrc), "googTrackId", received.id(),
                        "mediaType", received.kind(), "bytesReceived", "0",
                        "packetsReceived", "0", "packetsLost", "0"));
            }
        }
        return reports.toArray(new StatsReport[0]);
    }

    private static String address(RTCStats candidate) {
        return candidate == null ? "" : candidate.getMembers().get("address") + ":" + candidate.getMembers().get("port");
    }

    private static StatsReport legacyCandidate(String id, String type, double timestamp, RTCStats candidate) {
        Map<String, Object> members = candidate == null ? Collections.<String, Object>emptyMap() : candidate.getMembers();
        return legacyReport(id, type, timestamp,
                "ipAddress", String.valueOf(members.get("address")),
                "portNumber", String.valueOf(members.get("port")),
                "transport", String.valueOf(members.get("protocol")),
                "candidateType", String.valueOf(members.get("candidateType")));
    }

    private static StatsReport legacyReport(String id, String type, double timestamp,
            String... namesAndValues) {
        StatsReport.Value[] values = new StatsReport.Value[namesAndValues.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = new StatsReport.Value(namesAndValues[2 * i], namesAndValues[2 * i + 1]);
        }
        return new StatsReport(id, type, timestamp, values);
    }
}
