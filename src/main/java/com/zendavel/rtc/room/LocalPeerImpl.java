/*
 * Holds a room's local audio, video and data tracks and wires them into WebRTC. The constructor
 * builds the ICE server list and one name-keyed map per kind of track from the connect parameters,
 * then creates the peer connection factory. createAudioTracks and createVideoTracks use that
 * factory to make sources and WebRTC tracks. The add methods then put those tracks, or new data
 * channels, onto a given PeerConnection. Enable changes on the tracks reach the
 * TrackEnableListener through two inner relays, with roomId as the peer id, and release disposes
 * what was created.
 */
package com.zendavel.rtc.room;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.webrtc.AudioSource;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

class LocalPeerImpl extends AbstractRoomClient implements LocalPeer {
    private static final RtcLogger LOG = RtcLogger.getInstance(LocalPeerImpl.class);

    /**
     * One IceServer per configured URL, all sharing the same user and password.
     */
    private List<PeerConnection.IceServer> iceServers;

    /**
     * Keyed by track name, so a later track with a duplicate name replaces the earlier one; a map
     * stays null when the connect parameters gave no list for that kind, and is empty when the
     * list was empty.
     */
    private Map<String, LocalAudioTrack> audioTracks;
    private Map<String, LocalVideoTrack> videoTracks;
    private Map<String, LocalDataTrack> dataTracks;

    /**
     * Every source and helper ever created, kept so release can dispose them even after the single
     * inherited fields have been overwritten by a later track.
     */
    private final List<AudioSource> audioSources = new ArrayList<>();
    private final List<VideoSource> videoSources = new ArrayList<>();
    private final List<SurfaceTextureHelper> surfaceTextureHelpers = new ArrayList<>();

    /**
     * May be null, in which case both relays drop the change.
     */
    private TrackEnableListener listener;

    /**
     * Passed to each audio track in createAudioTracks; forwards the track's name and new state,
     * tagged with roomId.
     */
    private LocalAudioTrack.EnabledListener audioTrackListener = new LocalAudioTrack.EnabledListener() {
        @Override
        public void onEnabledChanged(String name, boolean enabled) {
            if (listener != null) {
                listener.onAudioTrackStateChanged(roomId, name, enabled);
            }
        }
    };

    private LocalVideoTrack.EnabledListener videoTrackListener = new LocalVideoTrack.EnabledListener() {
        @Override
        public void onEnabledChanged(String name, boolean enabled) {
            if (listener != null) {
                listener.onVideoTrackStateChanged(roomId, name, enabled);
            }
        }
    };

    /**
     * iceConfig.iceUrls must be non-null, or the loop throws NullPointerException.
     */
    public LocalPeerImpl(Context context, String roomId,
                         EglBase eglBase, ExecutorService executorService,
                         PeerConnectionWrapper.PeerConnectionParams  peerConnectionParameters, ConnectParameters connectParameters,
                         RoomInfoFetcher.RoomInfo iceConfig, TrackEnableListener listener) {
        super(context, roomId, eglBase, peerConnectionParameters, null, executorService);
        this.listener = listener;
        
        this.iceServers = new ArrayList<>();
        for (String url : iceConfig.iceUrls) {
            PeerConnection.IceServer iceServer = new PeerConnection.IceServer(url, iceConfig.iceUser,
                    iceConfig.icePassword);
            iceServers.add(iceServer);
        }
        // audioEnabled is set only when a list is present, even an empty one; a null list leaves
        // both the flag and the map untouched.
        List<LocalAudioTrack> tracks = connectParameters.getAudioTracks();
        if (tracks != null) {
            this.audioEnabled = true;
            this.audioTracks = new HashMap<>();
            for (LocalAudioTrack audioTrack : tracks) {
                audioTracks.put(audioTrack.getName(), audioTrack);
            }
        }
        LOG.debug("isAudioTrackEnabled " + this.audioEnabled);

        List<LocalVideoTrack> videoTracks  = connectParameters.getVideoTracks();
        if (videoTracks != null) {
            this.videoEnabled = true;
            this.videoTracks = new HashMap<>();
            for (LocalVideoTrack videoTrack : videoTracks) {
                this.videoTracks.put(videoTrack.getName(), videoTrack);
            }
        }
        LOG.debug("isVideoTrackEnabled " + this.videoEnabled);

        List<LocalDataTrack> dataTracks = connectParameters.getDataTracks();
        if (dataTracks != null) {
            this.dataEnabled = true;
            this.dataTracks = new HashMap<>();
            for (LocalDataTrack dataTrack : dataTracks) {
                this.dataTracks.put(dataTrack.getName(), dataTrack);
            }
        }
        LOG.debug("isDataTrackEnabled " + this.dataEnabled);
        // The factory is created last, after all flags are set; createAudioTracks and
        // createVideoTracks need this.factory, so they must run only after construction.
        this.dtlsEnabled = connectParameters.isDtlsEnabled();
        
        createPeerConnectionFactory(new PeerConnectionFactory.Options());
    }

    @Override
    public void addDataTracks(String id, PeerConnection pc) {
        LOG.debug("addLocalDataTracks, id: " + id);
        for (Map.Entry<String, LocalDataTrack> entry : dataTracks.entrySet()) {
            LocalDataTrack value = entry.getValue();
            LOG.debug("name: " + value.name);

            DataTrackOptions dataTrackOptions = value.options;
            DataChannel.Init dataChannelInit = new DataChannel.Init();

            // Only these three options are copied; every other DataChannel.Init field keeps its
            // default.
            dataChannelInit.ordered = dataTrackOptions.ordered;
            dataChannelInit.maxRetransmitTimeMs = dataTrackOptions.maxRetransmitTimeMs;
            dataChannelInit.maxRetransmits = dataTrackOptions.maxRetransmits;

            DataChannel dataChannel = pc.createDataChannel(value.name, dataChannelInit);
            value.attachChannel(id, dataChannel);
        }
    }

    @Override
    public void addAudioTracks(PeerConnection pc) {
        LOG.debug("addLocalAudioTracks");
        for (Map.Entry<String, LocalAudioTrack> entry : audioTracks.entrySet()) {
            String key = entry.getKey();
            LocalAudioTrack value = entry.getValue();
            LOG.debug("name: " + value.getName() + " " + key);
            pc.addTrack(value.getWebrtcTrack(), Collections.singletonList(value.getName()));
        }
    }

    /**
     * Audio tracks are only dropped from the map, whereas video and data tracks are disposed one
     * by one before their maps are nulled.
     */
    void release() {
        LOG.debug("release");

        this.audioTracks = null;

        if (this.videoTracks != null && !this.videoTracks.isEmpty()) {
            for (Map.Entry<String, LocalVideoTrack> entry : this.videoTracks.entrySet()) {
                entry.getValue().dispose();
            }
        }
        this.videoTracks = null;

        if (this.dataTracks != null && !this.dataTracks.isEmpty()) {
            for (Map.Entry<String, LocalDataTrack> dataTrack : this.dataTracks.entrySet()) {
                dataTrack.getValue().dispose();
            }
        }
        this.dataTracks = null;

        // The source the inherited audioSource field still refers to is skipped in this loop; the
        // same holds for videoSource and surfaceTextureHelper below.
        for (AudioSource source : this.audioSources) {
            if (source != this.audioSource) {
                source.dispose();
            }
        }
        this.audioSources.clear();
        for (VideoSource source : this.videoSources) {
            if (source != this.videoSource) {
                source.dispose();
            }
        }
        this.videoSources.clear();
        for (SurfaceTextureHelper helper : this.surfaceTextureHelpers) {
            if (helper != this.surfaceTextureHelper) {
                helper.dispose();
            }
        }
        this.surfaceTextureHelpers.clear();

        // The lists are cleared before releaseResources runs, so the base-class cleanup comes
        // last.
        this.releaseResources();
    }

    public List<PeerConnection.IceServer> getIceServers() {
        // Returns the list itself, so changes made by a caller show up here.
        return this.iceServers;
    }

    /**
     * Returns the inherited videoCapturer field; createVideoTracks uses each track's own capturer
     * in a local of the same name and never assigns this field.
     */
    public VideoCapturer getVideoCapturer() {
        return videoCapturer;
    }

    @Override
    public void addVideoTracks(PeerConnection pc) {
        LOG.debug("addLocalVideoTracks");
        for (Map.Entry<String, LocalVideoTrack> entry : this.videoTracks.entrySet()) {
            String key = entry.getKey();
            LocalVideoTrack value = entry.getValue();

            LOG.debug("name: " + value.getName() + " " + key);
            if (value.getWebrtcTrack() == null) {
                continue;
            }
            pc.addTrack(value.getWebrtcTrack(), Collections.singletonList(value.getName()));
        }
    }

    @Override
    public void createAudioTracks() {
        // No audio list at connect time means nothing to create.
        if (this.audioTracks == null) {
            return;
        }

        LOG.debug("createLocalAudioTracks");
        for (Map.Entry<String, LocalAudioTrack> entry : this.audioTracks.entrySet()) {
            String key = entry.getKey();
            LocalAudioTrack value = entry.getValue();

            // Disable each audio processing feature that the track's options turn off
            MediaConstraints audioConstraints = new MediaConstraints();
            AudioOptions audioOptions = value.options;

            // Constraints are added only for features switched off, e.g. echoCancellation false
            // with the rest true yields the single pair googEchoCancellation=false, and the source
            // keeps its defaults for the other three.
            if (!audioOptions.echoCancellation) {
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
            }
            if (!audioOptions.autoGainControl) {
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
            }
            if (!audioOptions.highpassFilter) {
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
            }
            if (!audioOptions.noiseSuppression) {
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
            }

            // One source per track; the inherited field ends up holding the last one, while
            // audioSources keeps them all.
            this.audioSource = this.factory.createAudioSource(audioConstraints);
            this.audioSources.add(this.audioSource);
            // The WebRTC track id is the map key, i.e. the track name.
            org.webrtc.AudioTrack webrtcAudioTrack = this.factory.createAudioTrack(key, this.audioSource);
            LOG.debug("name: " + key + " id: " + webrtcAudioTrack.id());
            value.attachTrack(webrtcAudioTrack, executor, this.audioTrackListener);
        }
    }

    @Override
    public Map<String, LocalAudioTrack> getAudioTracks() {
        return this.audioTracks;
    }

    @Override
    public Map<String, LocalDataTrack> getDataTracks() {
        return this.dataTracks;
    }

    @Override
    public String getId() {
        return this.roomId;
    }

    @Override
    public Map<String, LocalVideoTrack> getVideoTracks() {
        return this.videoTracks;
    }

    @Override
    public void createVideoTracks() {
        LOG.debug("createLocalVideoTracks");

        if (this.videoTracks == null) {
            return;
        }

        LOG.debug("createLocalVideoTracks");

        for (Map.Entry<String, LocalVideoTrack> entry : this.videoTracks.entrySet()) {
            String key = entry.getKey();
            LocalVideoTrack value = entry.getValue();
            VideoCapturer videoCapturer = value.getCapturer();
            // Such a track is skipped and left without a WebRTC track, which addVideoTracks later
            // relies on.
            if (videoCapturer == null) {
                LOG.errorMessage("Cannot get video capturer of track " + key);
                continue;
            }

            // Each track gets its own helper and source. The surfaceTextureHelper and videoSource
            // fields end up holding the last track's; release disposes the earlier ones.
            this.surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", this.eglBase.getEglBaseContext());
            this.surfaceTextureHelpers.add(this.surfaceTextureHelper);
            // isScreencast lets the source handle screen content differently from camera frames.
            this.videoSource = this.factory.createVideoSource(videoCapturer.isScreencast());
            this.videoSources.add(this.videoSource);
            // The capturer must be initialized with the helper and the source's observer before
            // startCapture, so captured frames flow into this source.
            videoCapturer.initialize(this.surfaceTextureHelper, this.context, this.videoSource.getCapturerObserver());
            int width = value.constraints.getResolution().width;
            int height = value.constraints.getResolution().height;
            // Frame rate is fixed; only width and height come from the track's constraints, e.g.
            // 1280x720 gives startCapture(1280, 720, 30).
            int frameRate = 30;
            LOG.debug("createLocalVideoTracks, " + width + ", " + height + ", " + frameRate);
            videoCapturer.startCapture(width, height, frameRate);
            org.webrtc.VideoTrack webrtcVideoTrack = this.factory.createVideoTrack(key, this.videoSource);
            LOG.debug("name: " + key + " id: " + webrtcVideoTrack.id());
            value.attachTrack(webrtcVideoTrack, executor, this.videoTrackListener);
        }
    }
}
