package com.zendavel.rtc.room;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.AudioSource;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Base of the local peer and the remote peer sessions. The local peer makes the peer connection
 * factory and the local tracks (createPeerConnectionFactory); each remote session shares them
 * (attachLocalPeer) and makes one peer connection (init), whose events go to the registered
 * PeerConnectionObserver.
 * <p>
 * Every WebRTC call runs on the executor, so the work of one room runs in the order it was
 * asked for; the observer is called there too.
 */
abstract class PeerConnectionWrapper {
    private static final RtcLogger LOG = RtcLogger.getInstance(PeerConnectionWrapper.class);
    private static final int BPS_IN_KBPS = 1000;
    private static final int RTC_EVENT_LOG_MAX_BYTES = 10_000_000;

    /**
     * Events of one peer connection. Called on the executor.
     */
    interface PeerConnectionObserver {
        /**
         * The local offer or answer has been created and set; it is to be sent to the remote peer.
         */
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        /**
         * The connection (ICE and DTLS) is up.
         */
        void onConnected();

        void onDisconnected();

        void onPeerConnectionClosed();

        /**
         * Legacy stats, delivered every stats timer period.
         */
        void onStatsReports(org.webrtc.StatsReport[] reports);

        /**
         * Standard stats, delivered every stats timer period.
         */
        void onRtcStatsReport(RTCStatsReport report);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        /**
         * Voice activity of the remote audio, once VAD is enabled on the connection.
         */
        void onVadActivity(int activity);

        /**
         * The connection failed; reported once, and later calls are ignored.
         */
        void onPeerConnectionError(String error);
    }

    /**
     * The media parameters every connection of a room is made with (see PeerConfigBuilder).
     */
    static class PeerConnectionParams {
        /**
         * Codec name to put first in the audio and video m-lines, or null to keep WebRTC's order.
         */
        final String audioCodec;
        final String videoCodec;
        /**
         * Opus start bitrate in kbps; 0 leaves WebRTC's default.
         */
        final int audioStartBitrate;
        /**
         * Video bitrate limits in kbps.
         */
        final int maxVideoBitrate;
        final int minVideoBitrate;
        final RtpParameters.DegradationPreference degradationPreference;
        /**
         * Where each connection writes a WebRTC event log, or null for no log.
         */
        final File rtcEventLogDir;

        PeerConnectionParams(String audioCodec, String videoCodec, int audioStartBitrate,
                             int maxVideoBitrate, int minVideoBitrate,
                             RtpParameters.DegradationPreference degradationPreference,
                             File rtcEventLogDir) {
            this.audioCodec = audioCodec;
            this.videoCodec = videoCodec;
            this.audioStartBitrate = audioStartBitrate;
            this.maxVideoBitrate = maxVideoBitrate;
            this.minVideoBitrate = minVideoBitrate;
            this.degradationPreference = degradationPreference;
            this.rtcEventLogDir = rtcEventLogDir;
        }
    }

    private final Context appContext;
    protected ExecutorService executor;
    protected final PeerConnectionParams params;

    protected PeerConnectionFactory factory;
    protected PeerConnection peerConnection;
    protected AudioSource audioSource;
    protected VideoSource videoSource;
    protected SurfaceTextureHelper surfaceTextureHelper;
    protected VideoCapturer videoCapturer;
    /**
     * What the connection was set up with (see init).
     */
    protected PeerConfig connectionConfig;

    /**
     * Whether the local peer sends audio, video and data. A remote session takes them from the
     * local peer and adds only those kinds of local tracks to its connection.
     */
    protected boolean audioEnabled;
    protected boolean videoEnabled;
    protected boolean dataEnabled;
    /**
     * Whether media is encrypted with DTLS-SRTP; read when the factory is made.
     */
    protected boolean dtlsEnabled;
    /**
     * Whether a received audio track starts enabled when nothing else says so; used by the remote
     * sessions.
     */
    protected boolean defaultAudioEnabled;

    private PeerConnectionObserver observer;
    private VideoSink localRender;
    private List<VideoSink> remoteRenders;
    private final MediaConstraints sdpMediaConstraints = new MediaConstraints();
    /**
     * Remote candidates that arrived before the remote description; null once it is set.
     */
    private List<IceCandidate> queuedRemoteCandidates;
    private SessionDescription localSdp;
    private boolean isError;
    private Timer statsTimer;
    private volatile String logFilePath;
    private volatile long rtcLogTimeMillis;

    private final SdpObserver localSdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(SessionDescription origSdp) {
            if (localSdp != null) {
                reportError("Multiple SDP create.");
                return;
            }
            final SessionDescription sdp = new SessionDescription(origSdp.type, preferCodecs(origSdp.description));
            localSdp = sdp;
            executor.execute(() -> {
                if (peerConnection != null && !isError) {
                    LOG.debug("Set local SDP from " + sdp.type);
                    peerConnection.setLocalDescription(localSdpObserver, sdp);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            executor.execute(() -> {
                if (peerConnection == null || isError) {
                    return;
                }
                LOG.debug("Local SDP set successfully");
                if (observer != null) {
                    observer.onLocalDescription(localSdp);
                }
            });
        }

        @Override
        public void onCreateFailure(String error) {
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    };

    private final SdpObserver remoteSdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
            executor.execute(() -> {
                if (peerConnection == null || isError) {
                    return;
                }
                LOG.debug("Remote SDP set successfully");
                drainCandidates();
            });
        }

        @Override
        public void onCreateFailure(String error) {
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    };

    private final PeerConnection.Observer pcObserver = new PeerConnection.Observer() {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            LOG.debug("SignalingState: " + newState);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            executor.execute(() -> {
                LOG.debug("IceConnectionState: " + newState);
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    if (observer != null) {
                        observer.onIceConnected();
                    }
                } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    if (observer != null) {
                        observer.onIceDisconnected();
                    }
                } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                    reportError("ICE connection failed.");
                }
            });
        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
            executor.execute(() -> {
                LOG.debug("PeerConnectionState: " + newState);
                if (newState == PeerConnection.PeerConnectionState.CONNECTED) {
                    if (observer != null) {
                        observer.onConnected();
                    }
                } else if (newState == PeerConnection.PeerConnectionState.DISCONNECTED) {
                    if (observer != null) {
                        observer.onDisconnected();
                    }
                } else if (newState == PeerConnection.PeerConnectionState.FAILED) {
                    reportError("DTLS connection failed.");
                }
            });
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            LOG.debug("IceConnectionReceiving changed to " + receiving);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            LOG.debug("IceGatheringState: " + newState);
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            executor.execute(() -> {
                if (observer != null) {
                    observer.onIceCandidate(candidate);
                }
            });
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            executor.execute(() -> {
                if (observer != null) {
                    observer.onIceCandidatesRemoved(candidates);
                }
            });
        }

        @Override
        public void onAddStream(MediaStream stream) {
            executor.execute(() -> {
                if (remoteRenders != null) {
                    for (VideoTrack track : stream.videoTracks) {
                        for (VideoSink render : remoteRenders) {
                            track.addSink(render);
                        }
                    }
                }
                if (observer != null) {
                    observer.onAddStream(stream);
                }
            });
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
            executor.execute(() -> {
                if (observer != null) {
                    observer.onRemoveStream(stream);
                }
            });
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            executor.execute(() -> {
                if (observer != null) {
                    observer.onDataChannel(dataChannel);
                }
            });
        }

        @Override
        public void onRenegotiationNeeded() {
            // The local tracks are all added before the first offer, so there is nothing to
            // renegotiate.
        }

        @Override
        public void onVadActivity(int activity) {
            executor.execute(() -> {
                if (observer != null) {
                    observer.onVadActivity(activity);
                }
            });
        }
    };

    PeerConnectionWrapper(Context context, EglBase eglBase, PeerConnectionParams params,
                          PeerConnectionObserver observer, ExecutorService executor) {
        this.appContext = context;
        this.params = params;
        this.observer = observer;
        this.executor = executor;
        // Offers ask for the remote audio and video even when this side sends neither.
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
    }

    // ---- hooks ----

    /**
     * Creates the local audio tracks, on the executor, once the factory exists.
     */
    protected void createAudioTracks() {
    }

    /**
     * Creates the local video tracks, on the executor, once the factory exists.
     */
    protected void createVideoTracks() {
    }

    /**
     * Adds the local data channels to a connection of a remote session, keyed by id.
     */
    protected void addDataTracks(String id, PeerConnection peerConnection) {
    }

    /**
     * Adds the local video tracks to a connection of a remote session.
     */
    protected void addVideoTracks(PeerConnection peerConnection) {
    }

    /**
     * Adds the local audio tracks to a connection of a remote session.
     */
    protected void addAudioTracks(PeerConnection peerConnection) {
    }

    /**
     * Called on the executor when the connection has been created, if the local peer sends data.
     */
    protected void onPeerConnectionCreated(String sessionHash, PeerConnection peerConnection) {
    }

    /**
     * Called next, if the local peer sends video.
     */
    protected void onPeerConnectionAttached(PeerConnection peerConnection) {
    }

    /**
     * Called last, if the local peer sends audio. The offer or answer is made after it.
     */
    protected void onPeerConnectionSet(PeerConnection peerConnection) {
    }

    /**
     * Lifecycle hooks for when the app goes to the background and comes back; nothing in the room
     * calls them.
     */
    protected void onPause() {
    }

    protected void onResume() {
    }

    // ---- local peer ----

    /**
     * Makes the peer connection factory on the executor, then the local tracks. DTLS is turned off
     * in the options unless dtlsEnabled is set.
     */
    void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        executor.execute(() -> {
            PeerConnectionFactory.initialize(
                    PeerConnectionFactory.InitializationOptions.builder(appContext).createInitializationOptions());
            options.disableEncryption = !dtlsEnabled;
            factory = PeerConnectionFactory.builder().setOptions(options).createPeerConnectionFactory();
            LOG.debug("Peer connection factory created.");
            createAudioTracks();
            createVideoTracks();
        });
    }

    /**
     * Releases the sources and the factory. Connections made from the factory must be closed
     * first.
     */
    void releaseResources() {
        executor.execute(() -> {
            LOG.debug("releaseResources");
            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
            }
            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;
            }
            if (surfaceTextureHelper != null) {
                surfaceTextureHelper.dispose();
                surfaceTextureHelper = null;
            }
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
        });
    }

    // ---- remote session ----

    /**
     * Shares the local peer's factory and sources, and takes its kinds of local media. The flags
     * were set when the local peer was constructed; the factory and sources are made on the
     * executor, so they are read there.
     */
    void attachLocalPeer(PeerConnectionWrapper localPeer) {
        this.audioEnabled = localPeer.audioEnabled;
        this.videoEnabled = localPeer.videoEnabled;
        this.dataEnabled = localPeer.dataEnabled;
        this.dtlsEnabled = localPeer.dtlsEnabled;
        executor.execute(() -> {
            this.factory = localPeer.factory;
            this.audioSource = localPeer.audioSource;
            this.videoSource = localPeer.videoSource;
        });
    }

    void registerObserver(PeerConnectionObserver observer) {
        this.observer = observer;
    }

    /**
     * Creates the connection on the executor and adds the local media to it (see the
     * onPeerConnection hooks). The renders, if given, receive the local and the remote video.
     */
    void init(VideoSink localRender, List<VideoSink> remoteRenders, VideoCapturer videoCapturer,
              PeerConfig peerConfig) {
        this.localRender = localRender;
        this.remoteRenders = remoteRenders;
        this.videoCapturer = videoCapturer;
        this.connectionConfig = peerConfig;
        executor.execute(this::createPeerConnectionInternal);
    }

    private void createPeerConnectionInternal() {
        if (factory == null || isError) {
            LOG.errorMessage("Peer connection factory is not created.");
            return;
        }
        queuedRemoteCandidates = new ArrayList<>();

        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(connectionConfig.iceServers);
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        peerConnection = factory.createPeerConnection(rtcConfig, pcObserver);
        if (peerConnection == null) {
            reportError("Failed to create the peer connection.");
            return;
        }
        LOG.debug("Peer connection created.");

        if (params.rtcEventLogDir != null) {
            startRtcEventLog(params.rtcEventLogDir);
        }

        if (dataEnabled) {
            onPeerConnectionCreated(Integer.toHexString(System.identityHashCode(peerConnection)), peerConnection);
        }
        if (videoEnabled) {
            onPeerConnectionAttached(peerConnection);
        }
        if (audioEnabled) {
            onPeerConnectionSet(peerConnection);
        }

        if (localRender != null) {
            for (RtpSender sender : peerConnection.getSenders()) {
                if (sender.track() instanceof VideoTrack) {
                    ((VideoTrack) sender.track()).addSink(localRender);
                }
            }
        }
    }

    void createOffer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                LOG.debug("PC create OFFER");
                peerConnection.createOffer(localSdpObserver, sdpMediaConstraints);
            }
        });
    }

    void createAnswer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                LOG.debug("PC create ANSWER");
                peerConnection.createAnswer(localSdpObserver, sdpMediaConstraints);
            }
        });
    }

    /**
     * Sets the remote offer or answer, with the preferred codecs first and the Opus start bitrate
     * applied. Queued remote candidates are added once it is set.
     */
    void setRemoteDescription(SessionDescription sdp) {
        executor.execute(() -> {
            if (peerConnection == null || isError) {
                return;
            }
            String description = preferCodecs(sdp.description);
            if (params.audioStartBitrate > 0) {
                description = setStartBitrate("opus", description, params.audioStartBitrate);
            }
            LOG.debug("Set remote SDP.");
            peerConnection.setRemoteDescription(remoteSdpObserver, new SessionDescription(sdp.type, description));
        });
    }

    /**
     * Adds a remote candidate, or keeps it until the remote description is set.
     */
    void addIceCandidate(IceCandidate candidate) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                if (queuedRemoteCandidates != null) {
                    queuedRemoteCandidates.add(candidate);
                } else {
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    /**
     * Adds a batch of remote candidates, in order.
     */
    void addIceCandidates(IceCandidate[] candidates) {
        for (IceCandidate candidate : candidates) {
            addIceCandidate(candidate);
        }
    }

    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            LOG.debug("Add " + queuedRemoteCandidates.size() + " remote candidates");
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    /**
     * Limits every encoding of the sent video; 0 or less removes the limit.
     */
    void setVideoMaxBitrate(int maxBitrateKbps) {
        executor.execute(() -> updateVideoSender(parameters -> {
            for (RtpParameters.Encoding encoding : parameters.encodings) {
                encoding.maxBitrateBps = (maxBitrateKbps > 0) ? maxBitrateKbps * BPS_IN_KBPS : null;
            }
        }));
    }

    /**
     * Sets a floor for every encoding of the sent video; 0 or less removes it.
     */
    void setVideoMinBitrate(int minBitrateKbps) {
        executor.execute(() -> updateVideoSender(parameters -> {
            for (RtpParameters.Encoding encoding : parameters.encodings) {
                encoding.minBitrateBps = (minBitrateKbps > 0) ? minBitrateKbps * BPS_IN_KBPS : null;
            }
        }));
    }

    /**
     * Applies a local video track's constraints (see VideoConstraints.build) to this connection:
     * the shared video source is adapted to their maximum width, height and frame rate, and the
     * video sender gets the room's degradation preference.
     */
    void attachLocalVideo(MediaConstraints videoConstraints) {
        executor.execute(() -> {
            int width = 0;
            int height = 0;
            int fps = 0;
            for (MediaConstraints.KeyValuePair pair : videoConstraints.mandatory) {
                if (VideoConstraints.MAX_WIDTH.equals(pair.getKey())) {
                    width = Integer.parseInt(pair.getValue());
                } else if (VideoConstraints.MAX_HEIGHT.equals(pair.getKey())) {
                    height = Integer.parseInt(pair.getValue());
                } else if (VideoConstraints.MAX_FRAME_RATE.equals(pair.getKey())) {
                    fps = Integer.parseInt(pair.getValue());
                }
            }
            if (videoSource != null && width > 0 && height > 0 && fps > 0) {
                LOG.debug("adaptOutputFormat, " + width + ", " + height + ", " + fps);
                videoSource.adaptOutputFormat(width, height, fps);
            }
            updateVideoSender(parameters -> parameters.degradationPreference = params.degradationPreference);
        });
    }

    /**
     * Changes the parameters of the sender that carries video; does nothing without one.
     */
    private void updateVideoSender(Consumer<RtpParameters> change) {
        if (peerConnection == null || isError) {
            return;
        }
        for (RtpSender sender : peerConnection.getSenders()) {
            MediaStreamTrack track = sender.track();
            if (track != null && MediaStreamTrack.VIDEO_TRACK_KIND.equals(track.kind())) {
                RtpParameters parameters = sender.getParameters();
                change.accept(parameters);
                if (!sender.setParameters(parameters)) {
                    LOG.errorMessage("RtpSender.setParameters failed.");
                }
            }
        }
    }

    /**
     * Starts (enable true) or stops delivering the connection's legacy and standard stats to the
     * observer every periodMs.
     */
    void startStatsTimer(boolean enable, int periodMs) {
        cancelStatsTimer();
        if (!enable) {
            return;
        }
        statsTimer = new Timer();
        statsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                executor.execute(PeerConnectionWrapper.this::getStats);
            }
        }, 0, periodMs);
    }

    private void cancelStatsTimer() {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
    }

    private void getStats() {
        if (peerConnection == null || isError) {
            return;
        }
        peerConnection.getStats(reports -> executor.execute(() -> {
            if (observer != null) {
                observer.onStatsReports(reports);
            }
        }), null);
        peerConnection.getStats(report -> executor.execute(() -> {
            if (observer != null) {
                observer.onRtcStatsReport(report);
            }
        }));
    }

    /**
     * Stops the stats and the event log, closes the connection and then tells the observer.
     */
    void closeConnection() {
        executor.execute(() -> {
            LOG.debug("Closing peer connection.");
            cancelStatsTimer();
            if (peerConnection != null) {
                if (logFilePath != null) {
                    peerConnection.stopRtcEventLog();
                }
                peerConnection.dispose();
                peerConnection = null;
            }
            LOG.debug("Closing peer connection done.");
            if (observer != null) {
                observer.onPeerConnectionClosed();
            }
        });
    }

    private void reportError(String errorMessage) {
        LOG.errorMessage("Peer connection error: " + errorMessage);
        executor.execute(() -> {
            if (!isError) {
                isError = true;
                if (observer != null) {
                    observer.onPeerConnectionError(errorMessage);
                }
            }
        });
    }

    // ---- RTC event log ----

    /**
     * Writes the connection's WebRTC event log to a new file in dir, named after its start time.
     */
    private void startRtcEventLog(File dir) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LOG.errorMessage("Cannot create " + dir);
            return;
        }
        long startTimeMillis = System.currentTimeMillis();
        File file = new File(dir, "event_log_" + startTimeMillis + ".log");
        try {
            ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE);
            // The connection takes over the descriptor.
            if (peerConnection.startRtcEventLog(fileDescriptor.detachFd(), RTC_EVENT_LOG_MAX_BYTES)) {
                logFilePath = file.getAbsolutePath();
                rtcLogTimeMillis = startTimeMillis;
                LOG.debug("RTC event log started: " + logFilePath);
            } else {
                LOG.errorMessage("Failed to start the RTC event log.");
            }
        } catch (IOException e) {
            LOG.error("Failed to create the RTC event log file.", e);
        }
    }

    /**
     * @return The connection's event log file, or null if none was started.
     */
    String getLogFilePath() {
        return logFilePath;
    }

    /**
     * @return When the event log was started, in milliseconds since the epoch; 0 if none was.
     */
    long getRtcLogTimeMillis() {
        return rtcLogTimeMillis;
    }

    // ---- SDP ----

    private String preferCodecs(String description) {
        if (params.audioCodec != null) {
            description = preferCodec(description, params.audioCodec, true);
        }
        if (params.videoCodec != null) {
            description = preferCodec(description, params.videoCodec, false);
        }
        return description;
    }

    /**
     * Moves the payload types of codec to the front of the audio or video m-line, so it is the one
     * negotiated. The SDP is returned unchanged if it has no such m-line or codec.
     */
    private static String preferCodec(String sdp, String codec, boolean isAudio) {
        String[] lines = sdp.split("\r\n");
        String mediaPrefix = isAudio ? "m=audio " : "m=video ";
        int mLineIndex = -1;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(mediaPrefix)) {
                mLineIndex = i;
                break;
            }
        }
        if (mLineIndex == -1) {
            LOG.warn("No " + mediaPrefix + "line, so cannot prefer " + codec);
            return sdp;
        }
        Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + Pattern.quote(codec) + "(/\\d+)+$",
                Pattern.CASE_INSENSITIVE);
        List<String> codecPayloadTypes = new ArrayList<>();
        for (String line : lines) {
            Matcher matcher = codecPattern.matcher(line);
            if (matcher.matches()) {
                codecPayloadTypes.add(matcher.group(1));
            }
        }
        if (codecPayloadTypes.isEmpty()) {
            LOG.warn("No payload types with name " + codec);
            return sdp;
        }
        // "m=<media> <port> <proto> <payload types...>"
        String[] parts = lines[mLineIndex].split(" ");
        if (parts.length <= 3) {
            return sdp;
        }
        StringBuilder mLine = new StringBuilder(parts[0]).append(' ').append(parts[1]).append(' ').append(parts[2]);
        for (String payloadType : codecPayloadTypes) {
            mLine.append(' ').append(payloadType);
        }
        for (int i = 3; i < parts.length; i++) {
            if (!codecPayloadTypes.contains(parts[i])) {
                mLine.append(' ').append(parts[i]);
            }
        }
        lines[mLineIndex] = mLine.toString();
        return String.join("\r\n", lines) + "\r\n";
    }

    /**
     * Sets the start (maximum average) bitrate of codec in its fmtp line, adding the line after
     * the codec's rtpmap when there is none. The SDP is returned unchanged without the codec.
     */
    private static String setStartBitrate(String codec, String sdp, int bitrateKbps) {
        String[] lines = sdp.split("\r\n");
        Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + Pattern.quote(codec) + "(/\\d+)+$",
                Pattern.CASE_INSENSITIVE);
        int rtpmapLineIndex = -1;
        String payloadType = null;
        for (int i = 0; i < lines.length; i++) {
            Matcher matcher = codecPattern.matcher(lines[i]);
            if (matcher.matches()) {
                payloadType = matcher.group(1);
                rtpmapLineIndex = i;
                break;
            }
        }
        if (payloadType == null) {
            LOG.warn("No rtpmap for " + codec);
            return sdp;
        }
        String bitrateParam = "maxaveragebitrate=" + (bitrateKbps * BPS_IN_KBPS);
        List<String> result = new ArrayList<>();
        boolean fmtpFound = false;
        for (String line : lines) {
            if (line.startsWith("a=fmtp:" + payloadType + " ")) {
                line = line + "; " + bitrateParam;
                fmtpFound = true;
            }
            result.add(line);
        }
        if (!fmtpFound) {
            result.add(rtpmapLineIndex + 1, "a=fmtp:" + payloadType + " " + bitrateParam);
        }
        return String.join("\r\n", result) + "\r\n";
    }
}
