// Stand-in for org.webrtc (the native media engine is not available here).
// A peer connection without a network. All callbacks (SdpObserver, Observer, stats callbacks)
// run synchronously on the calling thread, before the call returns.
//  - createOffer/createAnswer give a small SDP text: one audio/video m-line per added track (an
//    answer first mirrors the remote offer's m-lines), one application m-line if data channels
//    exist, each with a=mid, ice-ufrag/pwd, fingerprint, a direction and a=msid for the track.
//  - setLocalDescription: onSetSuccess, then (the first time) IceGatheringState GATHERING, one host
//    candidate for 127.0.0.1, and IceGatheringState COMPLETE.
//  - Once both descriptions are set: onAddTrack/onAddStream for each new track that the remote
//    SDP sends with an a=msid line, then IceConnectionState and PeerConnectionState CONNECTED
//    and the data channels turn OPEN.
//  - Linking: every SDP carries this connection's session id in its o= line, and open
//    connections are kept in a process-wide registry by that id. Two connections in this process
//    whose remote descriptions carry each other's session id are linked, and a data channel's
//    send() reaches the channel with the same label on the linked connection.
//  - getStats gives transport, candidate-pair and candidate entries (legacy: googCandidatePair,
//    candidates and one ssrc report per track) with the bytes sent/received over data channels.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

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

        /** Never called by the stand-in. */
        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        /** Voice activity once enableVAD(true) was called; never called by the stand-in. */
        default void onVadActivity(int activity) {
        }
    }

    /** Open connections by the session id written in their SDP o= line. */
    private static final Map<Long, PeerConnection> REGISTRY = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_PORT = new AtomicInteger(50000);

    private final long sessionId = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
    private final int port = NEXT_PORT.getAndIncrement();
    private final String iceUfrag = randomText(8);
    private final String icePwd = randomText(24);
    private final String fingerprint = randomFingerprint();
    private final AtomicInteger sdpVersion = new AtomicInteger(1);
    private final AtomicInteger nextDataChannelId = new AtomicInteger();
    private final AtomicLong bytesSent = new AtomicLong();
    private final AtomicLong bytesReceived = new AtomicLong();

    private final List<RtpSender> senders = new CopyOnWriteArrayList<>();
    private final List<DataChannel> dataChannels = new CopyOnWriteArrayList<>();
    private final List<IceCandidate> remoteCandidates = new CopyOnWriteArrayList<>();
    private final Map<String, MediaStreamTrack> remoteTracks = new ConcurrentHashMap<>();
    private final Map<String, MediaStream> remoteStreams = new ConcurrentHashMap<>();

    private volatile Observer observer;
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile Long remoteSessionId;
    private volatile boolean gathered;
    private volatile boolean connected;
    private volatile boolean closed;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.observer = observer;
        REGISTRY.put(sessionId, this);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed) {
            sdpObserver.onCreateFailure("PeerConnection is closed");
            return;
        }
        sdpObserver.onCreateSuccess(
                new SessionDescription(SessionDescription.Type.OFFER, buildSdp(false)));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SessionDescription remote = remoteDescription;
        if (closed) {
            sdpObserver.onCreateFailure("PeerConnection is closed");
        } else if (remote == null || remote.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("createAnswer needs a remote offer");
        } else {
            sdpObserver.onCreateSuccess(
                    new SessionDescription(SessionDescription.Type.ANSWER, buildSdp(true)));
        }
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed || sdp == null) {
            sdpObserver.onSetFailure(closed ? "PeerConnection is closed" : "SessionDescription is null");
            return;
        }
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        notifySignaling(sdp.type, true);
        gatherCandidates();
        connectIfReady();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed || sdp == null) {
            sdpObserver.onSetFailure(closed ? "PeerConnection is closed" : "SessionDescription is null");
            return;
        }
        remoteDescription = sdp;
        remoteSessionId = parseSessionId(sdp.description);
        sdpObserver.onSetSuccess();
        notifySignaling(sdp.type, false);
        connectIfReady();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (closed || candidate == null) {
            return false;
        }
        remoteCandidates.add(candidate);
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        if (closed || candidates == null) {
            return false;
        }
        for (IceCandidate candidate : candidates) {
            remoteCandidates.remove(candidate);
        }
        return true;
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (track == null) {
            throw new NullPointerException("addTrack: track is null");
        }
        RtpSender sender = new RtpSender(track, streamIds);
        senders.add(sender);
        return sender;
    }

    public List<RtpSender> getSenders() {
        return new ArrayList<>(senders);
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(this, label, nextDataChannelId.getAndIncrement());
        dataChannels.add(channel);
        if (closed) {
            channel.setState(DataChannel.State.CLOSED);
        } else if (connected) {
            channel.setState(DataChannel.State.OPEN);
        }
        return channel;
    }

    /** Accepted and ignored: the stand-in has no audio to detect voice in. */
    public void enableVAD(boolean enable) {
    }

    /**
     * Takes the file descriptor and returns true; the stand-in has no events to write, and it
     * leaves the descriptor open.
     */
    public boolean startRtcEventLog(int fileDescriptor, int maxSizeBytes) {
        return !closed;
    }

    /** Accepted and ignored, like startRtcEventLog. */
    public void stopRtcEventLog() {
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        long timestampUs = System.currentTimeMillis() * 1000;
        Map<String, RTCStats> stats = new LinkedHashMap<>();
        addRtcStats(stats, timestampUs, "transport", "T01",
                "bytesSent", bytesSent.get(),
                "bytesReceived", bytesReceived.get(),
                "dtlsState", connected ? "connected" : "new",
                "selectedCandidatePairId", "CP01");
        addRtcStats(stats, timestampUs, "candidate-pair", "CP01",
                "transportId", "T01",
                "localCandidateId", "IL01",
                "remoteCandidateId", "IR01",
                "state", connected ? "succeeded" : "in-progress",
                "nominated", connected,
                "bytesSent", bytesSent.get(),
                "bytesReceived", bytesReceived.get(),
                "currentRoundTripTime", 0.001,
                "availableOutgoingBitrate", 1000000.0);
        addRtcStats(stats, timestampUs, "local-candidate", "IL01",
                "transportId", "T01",
                "isRemote", false,
                "networkType", "ethernet",
                "ip", "127.0.0.1",
                "port", port,
                "protocol", "udp",
                "candidateType", "host");
        String[] remote = remoteCandidateFields();
        addRtcStats(stats, timestampUs, "remote-candidate", "IR01",
                "transportId", "T01",
                "isRemote", true,
                "ip", remote[0],
                "port", Integer.parseInt(remote[1]),
                "protocol", remote[2],
                "candidateType", remote[3]);
        callback.onStatsDelivered(new RTCStatsReport(timestampUs, stats));
    }

    /** Legacy stats; when track is not null, only that track's ssrc report is included. */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        double timestamp = System.currentTimeMillis();
        String[] remote = remoteCandidateFields();
        List<StatsReport> reports = new ArrayList<>();
        reports.add(legacyReport("Conn-0-0", "googCandidatePair", timestamp,
                "googActiveConnection", String.valueOf(connected),
                "bytesSent", String.valueOf(bytesSent.get()),
                "bytesReceived", String.valueOf(bytesReceived.get()),
                "googLocalAddress", "127.0.0.1:" + port,
                "googRemoteAddress", remote[0] + ":" + remote[1],
                "googTransportType", "udp",
                "googRtt", "1",
                "localCandidateId", "Cand-L01",
                "remoteCandidateId", "Cand-R01"));
        reports.add(legacyReport("Cand-L01", "localcandidate", timestamp,
                "ipAddress", "127.0.0.1", "portNumber", String.valueOf(port),
                "transport", "udp", "candidateType", "host"));
        reports.add(legacyReport("Cand-R01", "remotecandidate", timestamp,
                "ipAddress", remote[0], "portNumber", remote[1],
                "transport", remote[2], "candidateType", remote[3]));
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
        statsObserver.onComplete(reports.toArray(new StatsReport[0]));
        return true;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        REGISTRY.remove(sessionId);
        for (DataChannel channel : dataChannels) {
            channel.setState(DataChannel.State.CLOSED);
        }
        Observer current = observer;
        if (current != null) {
            current.onIceConnectionChange(IceConnectionState.CLOSED);
            current.onConnectionChange(PeerConnectionState.CLOSED);
            current.onSignalingChange(SignalingState.CLOSED);
        }
    }

    /** Closes the connection and drops the Observer; no callbacks follow. */
    public void dispose() {
        close();
        observer = null;
    }

    // ---- linking, used by DataChannel ----

    PeerConnection linkedPeer() {
        Long remoteId = remoteSessionId;
        PeerConnection peer = remoteId == null ? null : REGISTRY.get(remoteId);
        if (closed || peer == null || peer == this || peer.closed) {
            return null;
        }
        Long peersRemoteId = peer.remoteSessionId;
        return peersRemoteId != null && peersRemoteId == sessionId ? peer : null;
    }

    DataChannel openDataChannel(String label) {
        for (DataChannel channel : dataChannels) {
            DataChannel.State state = channel.state();
            if (channel.label().equals(label)
                    && state != DataChannel.State.CLOSING && state != DataChannel.State.CLOSED) {
                return channel;
            }
        }
        return null;
    }

    void countBytesSent(long count) {
        bytesSent.addAndGet(count);
    }

    void countBytesReceived(long count) {
        bytesReceived.addAndGet(count);
    }

    // ---- state changes ----

    private void notifySignaling(SessionDescription.Type type, boolean local) {
        SignalingState state;
        switch (type) {
            case OFFER:
                state = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
                break;
            case PRANSWER:
                state = local ? SignalingState.HAVE_LOCAL_PRANSWER : SignalingState.HAVE_REMOTE_PRANSWER;
                break;
            default:
                state = SignalingState.STABLE;
                break;
        }
        Observer current = observer;
        if (current != null && !closed) {
            current.onSignalingChange(state);
        }
    }

    private void gatherCandidates() {
        if (gathered || closed) {
            return;
        }
        gathered = true;
        Observer current = observer;
        if (current == null) {
            return;
        }
        current.onIceGatheringChange(IceGatheringState.GATHERING);
        List<Section> sections = parseSections(localDescription.description);
        if (!sections.isEmpty() && !closed) {
            current.onIceCandidate(new IceCandidate(sections.get(0).mid, 0,
                    "candidate:1 1 udp 2122260223 127.0.0.1 " + port
                            + " typ host generation 0 ufrag " + iceUfrag));
        }
        if (!closed) {
            current.onIceGatheringChange(IceGatheringState.COMPLETE);
        }
    }

    private void connectIfReady() {
        if (closed || localDescription == null || remoteDescription == null) {
            return;
        }
        announceRemoteTracks();
        if (connected || closed) {
            return;
        }
        connected = true;
        Observer current = observer;
        if (current != null) {
            current.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
        if (current != null && !closed) {
            current.onConnectionChange(PeerConnectionState.CONNECTED);
        }
        for (DataChannel channel : dataChannels) {
            if (!closed) {
                channel.setState(DataChannel.State.OPEN);
            }
        }
    }

    private void announceRemoteTracks() {
        Map<MediaStream, List<RtpReceiver>> added = new LinkedHashMap<>();
        List<MediaStream> newStreams = new ArrayList<>();
        for (Section section : parseSections(remoteDescription.description)) {
            boolean media = MediaStreamTrack.AUDIO_TRACK_KIND.equals(section.kind)
                    || MediaStreamTrack.VIDEO_TRACK_KIND.equals(section.kind);
            boolean sending = section.direction.equals("sendrecv") || section.direction.equals("sendonly");
            if (!media || !sending || section.trackId == null || remoteTracks.containsKey(section.trackId)) {
                continue;
            }
            MediaStream stream = remoteStreams.get(section.streamId);
            if (stream == null) {
                stream = new MediaStream(section.streamId);
                remoteStreams.put(section.streamId, stream);
                newStreams.add(stream);
            }
            MediaStreamTrack track;
            if (MediaStreamTrack.AUDIO_TRACK_KIND.equals(section.kind)) {
                AudioTrack audioTrack = new AudioTrack(section.trackId);
                stream.audioTracks.add(audioTrack);
                track = audioTrack;
            } else {
                VideoTrack videoTrack = new VideoTrack(section.trackId);
                stream.videoTracks.add(videoTrack);
                track = videoTrack;
            }
            remoteTracks.put(section.trackId, track);
            if (!added.containsKey(stream)) {
                added.put(stream, new ArrayList<RtpReceiver>());
            }
            added.get(stream).add(new RtpReceiver(track));
        }
        for (Map.Entry<MediaStream, List<RtpReceiver>> entry : added.entrySet()) {
            for (RtpReceiver receiver : entry.getValue()) {
                Observer current = observer;
                if (current != null && !closed) {
                    current.onAddTrack(receiver, new MediaStream[] {entry.getKey()});
                }
            }
        }
        for (MediaStream stream : newStreams) {
            Observer current = observer;
            if (current != null && !closed) {
                current.onAddStream(stream);
            }
        }
    }

    // ---- SDP text ----

    /** One media section of an SDP text. */
    private static final class Section {
        String kind;
        String mid;
        String direction = "sendrecv";
        String streamId;
        String trackId;

        Section(String kind, String mid) {
            this.kind = kind;
            this.mid = mid;
        }
    }

    private String buildSdp(boolean answer) {
        List<Section> sections = new ArrayList<>();
        List<RtpSender> unused = new ArrayList<>(senders);
        if (answer) {
            for (Section offered : parseSections(remoteDescription.description)) {
                Section section = new Section(offered.kind, offered.mid);
                if (!"application".equals(offered.kind)) {
                    RtpSender sender = takeSender(unused, offered.kind);
                    if (sender != null) {
                        describeSender(section, sender);
                    } else {
                        section.direction = "recvonly";
                    }
                }
                sections.add(section);
            }
        }
        for (RtpSender sender : unused) {
            Section section = new Section(sender.kind(), String.valueOf(sections.size()));
            describeSender(section, sender);
            sections.add(section);
        }
        boolean hasApplication = false;
        for (Section section : sections) {
            hasApplication |= "application".equals(section.kind);
        }
        if (!dataChannels.isEmpty() && !hasApplication) {
            sections.add(new Section("application", String.valueOf(sections.size())));
        }

        StringBuilder sdp = new StringBuilder();
        line(sdp, "v=0");
        line(sdp, "o=- " + sessionId + " " + sdpVersion.getAndIncrement() + " IN IP4 127.0.0.1");
        line(sdp, "s=-");
        line(sdp, "t=0 0");
        if (!sections.isEmpty()) {
            StringBuilder bundle = new StringBuilder("a=group:BUNDLE");
            for (Section section : sections) {
                bundle.append(' ').append(section.mid);
            }
            line(sdp, bundle.toString());
        }
        line(sdp, "a=msid-semantic: WMS *");
        for (Section section : sections) {
            if ("audio".equals(section.kind)) {
                line(sdp, "m=audio 9 UDP/TLS/RTP/SAVPF 111");
            } else if ("video".equals(section.kind)) {
                line(sdp, "m=video 9 UDP/TLS/RTP/SAVPF 96");
            } else {
                line(sdp, "m=application 9 UDP/DTLS/SCTP webrtc-datachannel");
            }
            line(sdp, "c=IN IP4 0.0.0.0");
            line(sdp, "a=ice-ufrag:" + iceUfrag);
            line(sdp, "a=ice-pwd:" + icePwd);
            line(sdp, "a=ice-options:trickle");
            line(sdp, "a=fingerprint:sha-256 " + fingerprint);
            line(sdp, answer ? "a=setup:active" : "a=setup:actpass");
            line(sdp, "a=mid:" + section.mid);
            if ("application".equals(section.kind)) {
                line(sdp, "a=sctp-port:5000");
                line(sdp, "a=max-message-size:262144");
                continue;
            }
            line(sdp, "a=" + section.direction);
            line(sdp, "a=rtcp-mux");
            line(sdp, "audio".equals(section.kind) ? "a=rtpmap:111 opus/48000/2" : "a=rtpmap:96 VP8/90000");
            if (section.trackId != null) {
                line(sdp, "a=msid:" + section.streamId + " " + section.trackId);
            }
        }
        return sdp.toString();
    }

    private static RtpSender takeSender(List<RtpSender> senders, String kind) {
        for (RtpSender sender : senders) {
            if (sender.kind().equals(kind)) {
                senders.remove(sender);
                return sender;
            }
        }
        return null;
    }

    private static void describeSender(Section section, RtpSender sender) {
        MediaStreamTrack track = sender.track();
        if (track != null) {
            section.trackId = track.id();
            section.streamId = sender.streamIds().isEmpty() ? "-" : sender.streamIds().get(0);
        }
    }

    private static void line(StringBuilder sdp, String text) {
        sdp.append(text).append("\r\n");
    }

    private static List<Section> parseSections(String sdp) {
        List<Section> sections = new ArrayList<>();
        if (sdp == null) {
            return sections;
        }
        Section current = null;
        for (String text : sdp.split("\r?\n")) {
            if (text.startsWith("m=")) {
                int space = text.indexOf(' ');
                current = new Section(text.substring(2, space < 0 ? text.length() : space),
                        String.valueOf(sections.size()));
                sections.add(current);
            } else if (current == null) {
                continue;
            } else if (text.startsWith("a=mid:")) {
                current.mid = text.substring("a=mid:".length()).trim();
            } else if (text.startsWith("a=msid:")) {
                String[] parts = text.substring("a=msid:".length()).trim().split(" ");
                current.streamId = parts[0];
                current.trackId = parts.length > 1 ? parts[1] : parts[0];
            } else if (text.equals("a=sendrecv") || text.equals("a=sendonly")
                    || text.equals("a=recvonly") || text.equals("a=inactive")) {
                current.direction = text.substring(2);
            }
        }
        return sections;
    }

    private static Long parseSessionId(String sdp) {
        if (sdp == null) {
            return null;
        }
        for (String text : sdp.split("\r?\n")) {
            if (text.startsWith("o=")) {
                String[] parts = text.split(" ");
                try {
                    return parts.length > 1 ? Long.valueOf(parts[1]) : null;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    // ---- stats helpers ----

    /** ip, port, protocol and type of the first remote candidate, or a host on 127.0.0.1:0. */
    private String[] remoteCandidateFields() {
        for (IceCandidate candidate : remoteCandidates) {
            String[] parts = candidate.sdp == null ? new String[0] : candidate.sdp.split(" ");
            if (parts.length >= 8 && parts[5].matches("\\d+")) {
                return new String[] {parts[4], parts[5], parts[2], parts[7]};
            }
        }
        return new String[] {"127.0.0.1", "0", "udp", "host"};
    }

    private static void addRtcStats(Map<String, RTCStats> stats, long timestampUs, String type,
            String id, Object... namesAndValues) {
        Map<String, Object> members = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            members.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        stats.put(id, new RTCStats(timestampUs, type, id, members));
    }

    private static StatsReport legacyReport(String id, String type, double timestamp,
            String... namesAndValues) {
        StatsReport.Value[] values = new StatsReport.Value[namesAndValues.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = new StatsReport.Value(namesAndValues[2 * i], namesAndValues[2 * i + 1]);
        }
        return new StatsReport(id, type, timestamp, values);
    }

    private static String randomText(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(ThreadLocalRandom.current().nextInt(chars.length())));
        }
        return text.toString();
    }

    private static String randomFingerprint() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            text.append(i == 0 ? "" : ":")
                    .append(String.format("%02X", ThreadLocalRandom.current().nextInt(256)));
        }
        return text.toString();
    }
}
