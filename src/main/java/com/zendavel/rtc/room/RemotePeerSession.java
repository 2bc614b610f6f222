/*
 * Runs one WebRTC connection to a remote peer on top of AbstractRoomClient, using the local peer's
 * ICE servers, video capturer and tracks, and relays signalling and media events to a
 * PeerConnectionObserver listener, each tagged with roomId. The constructor registers an internal
 * observer and calls init; startHandshake then creates an offer or, on the answering side, applies
 * a stored description and answers, while handleRemoteDescription feeds in later descriptions.
 * Each local SDP is wrapped with a snapshot of local track states and passed to the listener as an
 * offer or answer. Remote tracks and data channels are gathered into name-keyed maps until release
 * tears the session down.
 */
package com.zendavel.rtc.room;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;

class RemotePeerSession extends AbstractRoomClient implements RemotePeer {
	private final static RtcLogger LOG = RtcLogger.getInstance(RemotePeerSession.class);
	/**
	 * Bound to the main looper when the instance is created; onLocalDescription posts its whole
	 * body here, so the offer/answer JSON, bitrate settings and local video attachment run on the
	 * main thread rather than on the thread that delivered the callback.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocalPeerImpl localPeer;
	private PeerConfig peerConfig;
	/**
	 * Guards onConnected; cleared again by onPeerConnectionClosed and onPeerConnectionError.
	 */
	private boolean connected = false;
	/**
	 * Created lazily by the first remote track or data channel, so each getter returns null until
	 * then and again after release.
	 */
	private Map<String, RemoteAudioTrack> remoteAudioTracks;
	private Map<String, RemoteVideoTrack> remoteVideoTracks;
	private Map<String, RemoteDataTrack> remoteDataTracks;

	private com.zendavel.rtc.room.PeerConnectionObserver listener;
	/**
	 * Per-stream enable flags keyed by MediaStream id and read in onAddStream; either map may be
	 * null.
	 */
	private Map<String, Boolean> audioEnabledMap;
	private Map<String, Boolean> videoEnabledMap;
	private boolean reconnectAllowed;

	public RemotePeerSession(
			Context context, String peerId, EglBase eglBase,
			ExecutorService executor, boolean offer, boolean audioEnabled,
			Map<String, Boolean> audioEnabledMap, Map<String, Boolean> videoEnabledMap,
			boolean reconnectAllowed, LocalPeerImpl localPeer, 
			PeerConnectionParams peerConnectionParams, com.zendavel.rtc.room.PeerConnectionObserver listener) {
		// localPeer is assigned before peerConfig is built and before init because both read from
		// it; peerObserver and dataChannelObserver are already set here, since instance field
		// initialisers run right after the super call.
		super(context, peerId, eglBase, peerConnectionParams, null, executor);

		this.context = context;
		this.eglBase = eglBase;
		this.executor = executor;
		this.localPeer = localPeer;
		this.listener = listener;
		peerConfig = new PeerConfig(
				this.localPeer.getIceServers(), offer, "", "", "", null, null);

		attachLocalPeer(this.localPeer);
		this.defaultAudioEnabled = audioEnabled;

		this.audioEnabledMap = audioEnabledMap;
		this.videoEnabledMap = videoEnabledMap;
		this.reconnectAllowed = reconnectAllowed;

		// The observer is registered before init runs, so callbacks produced during set-up reach
		// peerObserver.
		registerObserver(peerObserver);
		init(null, null, this.localPeer.getVideoCapturer(), peerConfig);
	}

	@Override
	public String getId() {
		return roomId;
	}

	@Override
	public Map<String, RemoteAudioTrack> getAudioTracks() {
		return remoteAudioTracks;
	}

	@Override
	public Map<String, RemoteVideoTrack> getVideoTracks() {
		return remoteVideoTracks;
	}

	@Override
	public Map<String, RemoteDataTrack> getDataTracks() {
		return remoteDataTracks;
	}

	/**
	 * Serialises a candidate as {sdpMLineIndex, sdpMid, candidate}, the last holding the
	 * candidate's SDP line; used both for new candidates and for removals.
	 */
	private JSONObject candidateToJson(IceCandidate candidate)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("sdpMLineIndex", candidate.sdpMLineIndex);
		json.put("sdpMid", candidate.sdpMid);
		json.put("candidate", candidate.sdp);
		return json;
	}

	/**
	 * Returns null rather than an empty array for a null or empty map, so onLocalDescription
	 * leaves the key out; otherwise it builds one {trackName, isEnabled} entry per map entry, in
	 * the map's iteration order.
	 */
	private JSONArray audioTracksToJson(Map<String, LocalAudioTrack> tracks)
			throws JSONException {
		if (null == tracks || tracks.isEmpty()) {
			return null;
		}
		JSONArray mediaArray = new JSONArray();
		for (Map.Entry<String, LocalAudioTrack> entry : tracks.entrySet()) {
			JSONObject mediaObject = new JSONObject();
			mediaObject.put("trackName", entry.getKey());
			mediaObject.put("isEnabled", entry.getValue().isEnabled());
			mediaArray.put(mediaObject);
		}
		return mediaArray;
	}

	private JSONArray videoTracksToJson(Map<String, LocalVideoTrack> tracks)
			throws JSONException {
		if (null == tracks || tracks.isEmpty()) {
			return null;
		}
		JSONArray mediaArray = new JSONArray();
		for (Map.Entry<String, LocalVideoTrack> entry : tracks.entrySet()) {
			JSONObject mediaObject = new JSONObject();
			mediaObject.put("trackName", entry.getKey());
			mediaObject.put("isEnabled", entry.getValue().isEnabled());
			mediaArray.put(mediaObject);
		}
		return mediaArray;
	}

	/**
	 * Same output shape as the other helpers, but each value is cast to Toggleable to read
	 * isEnabled, so a value of any other type raises ClassCastException.
	 */
	private <T> JSONArray dataTracksToJson(Map<String, T> tracks)
			throws JSONException {
		if (null == tracks || tracks.isEmpty()) {
			return null;
		}
		JSONArray dataArray = new JSONArray();
		for (Map.Entry<String, T> entry : tracks.entrySet()) {
			JSONObject dataTrack = new JSONObject();
			dataTrack.put("trackName", entry.getKey());
			dataTrack.put("isEnabled", ((Toggleable)entry.getValue()).isEnabled());
			dataArray.put(dataTrack);
		}
		return dataArray;
	}

	/**
	 * Receives connection events from the base client and forwards most of them to listener
	 * together with roomId; with a null listener nothing is forwarded.
	 */
	private PeerConnectionObserver peerObserver = new PeerConnectionObserver() {
		@Override
		public void onLocalDescription(final SessionDescription sdp) {
			LOG.debug("onLocalDescription");
			// Both branches build the same payload, {sdp, states{videoTracks?, audioTracks?,
			// audioEnabled, dataTracks?, dataEnabled}}, and differ only in the type string handed
			// to the listener ("offer" or "answer") and in the logged error.
			mainHandler.post(() -> {
				if (peerConfig.offer) {
					try {
						JSONObject json = new JSONObject();
						json.put("sdp", sdp.description);
						JSONObject states = new JSONObject();
						JSONArray videoTracks = videoTracksToJson(localPeer.getVideoTracks());
						JSONArray audioTracks = audioTracksToJson(localPeer.getAudioTracks());
						if (videoTracks != null) {
							states.put("videoTracks", videoTracks);
						}
						if (audioTracks != null) {
							states.put("audioTracks", audioTracks);
						}

						// True if at least one local audio track is enabled: with two tracks, one
						// disabled and one enabled, it is true; with a null or empty map it stays
						// false.
						boolean audioEnabled = false;
						if (null != localPeer.getAudioTracks()) {
							for (Map.Entry<String, LocalAudioTrack> entry:
									localPeer.getAudioTracks().entrySet()) {
								if (entry.getValue().isEnabled()) {
									audioEnabled = true;
								}
							}
						}
						states.put("audioEnabled", audioEnabled);

						JSONArray dataTracks = dataTracksToJson(localPeer.getDataTracks());
						if (dataTracks != null) {
							states.put("dataTracks", dataTracks);
						}
						// Same any-enabled rule, applied to the local data tracks.
						boolean dataEnabled = false;
						if (null != localPeer.getDataTracks()) {
							for (Map.Entry<String, LocalDataTrack> entry:
									localPeer.getDataTracks().entrySet()) {
								if (entry.getValue().isEnabled()) {
									dataEnabled = true;
								}
							}
						}
						states.put("dataEnabled", dataEnabled);

						json.put("states", states);

						if (listener != null) {
							listener.onLocalDescription(roomId, "offer", json);
						}
					} catch (JSONException e) {
						LOG.error("Failed to send offer.", e);
					}
				} else {
					try {
						JSONObject json = new JSONObject();
						json.put("sdp", sdp.description);
						JSONObject states = new JSONObject();
						JSONArray videoTracks = videoTracksToJson(localPeer.getVideoTracks());
						JSONArray audioTracks = audioTracksToJson(localPeer.getAudioTracks());
						if (videoTracks != null) {
							states.put("videoTracks", videoTracks);
						}
						if (audioTracks != null) {
							states.put("audioTracks", audioTracks);
						}

						boolean audioEnabled = false;
						if (null != localPeer.getAudioTracks()) {
							for (Map.Entry<String, LocalAudioTrack> entry:
									localPeer.getAudioTracks().entrySet()) {
								if (entry.getValue().isEnabled()) {
									audioEnabled = true;
								}
							}
						}
						states.put("audioEnabled", audioEnabled);

						JSONArray dataTracks = dataTracksToJson(localPeer.getDataTracks());
						if (dataTracks != null) {
							states.put("dataTracks", dataTracks);
						}
						boolean dataEnabled = false;
						if (null != localPeer.getDataTracks()) {
							for (Map.Entry<String, LocalDataTrack> entry:
									localPeer.getDataTracks().entrySet()) {
								if (entry.getValue().isEnabled()) {
									dataEnabled = true;
								}
							}
						}
						states.put("dataEnabled", dataEnabled);

						json.put("states", states);

						if (listener != null) {
							listener.onLocalDescription(roomId, "answer", json);
						}
					} catch (JSONException e) {
						LOG.error("Failed to reply answer.", e);
					}
				}
				// Bitrate limits are set after the description has gone to the listener; a maximum
				// of 0 or less leaves no cap, while the minimum is passed on whatever its value.
				LOG.debug("video max bitrate: " + params.maxVideoBitrate);
				if (params.maxVideoBitrate > 0) {
					LOG.debug("Set video maximum bitrate: " + params.maxVideoBitrate);
					setVideoMaxBitrate(params.maxVideoBitrate);
				}
				setVideoMinBitrate(params.minVideoBitrate);
				// Which entry comes first depends on the iteration order of the map that localPeer
				// returns.
				if(localPeer.getVideoTracks() != null) {
					// only the first local video track is attached
					for(Map.Entry<String, LocalVideoTrack> entry :
							localPeer.getVideoTracks().entrySet()) {
						attachLocalVideo(entry.getValue().constraints.build());
						break;
					}
				}
			});
		}

		@Override
		public void onStatsReports(org.webrtc.StatsReport[] reports) {
			if (null != listener) {
				listener.onStatsReports(roomId, reports);
			}
		}

		@Override
		public void onRtcStatsReport(RTCStatsReport report) {
			if (null != listener) {
				listener.onRtcStats(roomId, report);
			}
		}

		@Override
		public void onIceCandidate(final IceCandidate candidate) {
			LOG.debug("onIceCandidate");
			try {
				LOG.warn("Sending local candidate: " + candidate);
				JSONObject json = candidateToJson(candidate);
				if (null != listener) {
					listener.onIceCandidate(roomId, json);
				}
			} catch (JSONException e) {
				LOG.error("Failed to send ICE candidate.", e);
			}
		}

		@Override
		public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
			LOG.debug("onIceCandidatesRemoved");
			try {
				LOG.warn("Sending event to remove local candidates.");
				JSONArray jsonArray = new JSONArray();
				// If any candidate fails to serialise, the whole removal message is dropped, not
				// only that candidate.
				for (final IceCandidate candidate : candidates) {
					jsonArray.put(candidateToJson(candidate));
				}
				JSONObject json = new JSONObject();
				json.put("candidates", jsonArray);

				if (null != listener) {
					listener.onIceCandidatesRemoved(roomId, json);
				}
			} catch (JSONException e) {
				LOG.error("Failed to send ICE candidate.", e);
			}
		}

		@Override
		public void onAddStream(MediaStream stream) {
			LOG.debug("onAddStream, " + stream.toString());
			// Each track is stored under its own name, so a later track with the same name
			// replaces the earlier one; video tracks are enabled or disabled only when
			// videoEnabledMap has an entry for the stream id, otherwise they keep their initial
			// state.
			if (!stream.videoTracks.isEmpty()) {
				for (org.webrtc.VideoTrack videoTrack : stream.videoTracks) {
					LOG.debug("stream " + stream.getId());
					RemoteVideoTrack track = new RemoteVideoTrack(
							videoTrack, executor, stream.getId());
					if (null == remoteVideoTracks) {
						remoteVideoTracks = new HashMap<>();
					}
					remoteVideoTracks.put(track.getName(), track);
					Boolean videoEnabled = null == videoEnabledMap
							? null : videoEnabledMap.get(stream.getId());
					if (null != videoEnabled) {
						track.enable(videoEnabled);
					}
				}
			}

			if (!stream.audioTracks.isEmpty()) {
				for (org.webrtc.AudioTrack audioTrack : stream.audioTracks) {
					LOG.debug("stream " + stream.getId());
					RemoteAudioTrack track = new RemoteAudioTrack(
							audioTrack, executor, stream.getId());
					if (null == remoteAudioTracks) {
						remoteAudioTracks = new HashMap<>();
					}
					remoteAudioTracks.put(track.getName(), track);
					// Unlike video, audio without an entry for the stream id falls back to
					// defaultAudioEnabled: with an empty map and defaultAudioEnabled false, a new
					// remote audio track is disabled.
					if (null != audioEnabledMap && audioEnabledMap.containsKey(stream.getId())) {
						track.enable(audioEnabledMap.get(stream.getId()));
					} else {
						track.enable(defaultAudioEnabled);
					}
				}
			}
		}

		@Override
		public void onRemoveStream(MediaStream stream) {
			LOG.debug("onRemoveStream, " + stream.toString());
		}

		@Override
		public void onDataChannel(DataChannel dc) {
			LOG.debug("onDataChannel: " + dc.label());
			// Remote channels are keyed by label and wired to dataChannelObserver, which forwards
			// their messages; a second channel with the same label replaces the first in the map.
			RemoteDataTrack track = new RemoteDataTrack(dc, dc.label(), dataChannelObserver);
			if (null == remoteDataTracks) {
				remoteDataTracks = new HashMap<>();
			}
			remoteDataTracks.put(dc.label(), track);
			if (null != listener) {
				listener.onDataChannel(roomId, dc.label());
			}
		}

		@Override
		public void onIceConnected() {
			LOG.debug("onIceConnected");
		}

		@Override
		public void onDisconnected() {
			LOG.debug("onDisconnected");
			if (null != listener) {
				listener.onDisconnected(roomId);
			}
		}

		@Override
		public void onIceDisconnected() {
			LOG.debug("onIceDisconnected");
		}

		@Override
		public void onConnected() {
			// Only the first onConnected after construction, close or error enables VAD, starts
			// the stats timer and notifies onPeerConnected; later ones just log.
			if (connected) {
				LOG.debug("Is reconnected.");
				return;
			}

			LOG.debug("onConnected");
			connected = true;
			peerConnection.enableVAD(true);
			startStatsTimer(true, 1000);
			if (null != listener) {
				listener.onPeerConnected(roomId);
			}
		}

		@Override
		public void onPeerConnectionClosed() {
			LOG.debug("onPeerConnectionClosed");
			connected = false;
			if (null != listener) {
				listener.onPeerConnectionClosed(roomId);
			}
		}

		@Override
		public void onVadActivity(int activity) {
			LOG.debug("onVADActivity: " + activity);
			if (null != listener) {
				listener.onVadActivity(roomId, activity);
			}
		}

		@Override
		public void onPeerConnectionError(String error) {
			LOG.errorMessage("onPeerConnectionError, " + error);
			connected = false;
			if (null != listener) {
				listener.onPeerConnectionError(roomId, error);
			}
		}
	};

	/**
	 * These setters only replace the stored values; tracks already created in onAddStream keep
	 * their state, and the new values apply to streams added afterwards.
	 */
	void setAudioEnabledMap(Map<String, Boolean> audioEnabledMap) {
		this.audioEnabledMap = audioEnabledMap;
	}

	void setAudioEnabled(boolean audioEnabled) {
		this.defaultAudioEnabled = audioEnabled;
	}

	void setVideoEnabledMap(Map<String, Boolean> videoEnabledMap) {
		this.videoEnabledMap = videoEnabledMap;
	}

	void setReconnectAllowed(boolean reconnectAllowed) {
		this.reconnectAllowed = reconnectAllowed;
	}

	/**
	 * The three lifecycle hooks each hand the PeerConnection to localPeer: data tracks on creation
	 * (tagged with roomId), video tracks on attach, audio tracks on set.
	 */
	@Override
	public void onPeerConnectionCreated(
			String sessionHash, PeerConnection peerConnection) {
		localPeer.addDataTracks(roomId, peerConnection);
	}

	@Override
	public void onPeerConnectionAttached(PeerConnection peerConnection) {
		localPeer.addVideoTracks(peerConnection);
	}

	@Override
	public void onPeerConnectionSet(PeerConnection peerConnection) {
		localPeer.addAudioTracks(peerConnection);
	}

	/**
	 * Shared by every remote data track of this session; it tags each incoming buffer with roomId
	 * and the channel label.
	 */
	private DataChannelListener dataChannelObserver = new DataChannelListener() {
		@Override
		public void onData(String label, DataChannel.Buffer buffer) {
			LOG.debug("onMessage " + label);
			if (listener != null) {
				listener.onDataChannelMessage(roomId, label, buffer);
			}
		}
	};

	/**
	 * VAD is switched off and renderers are removed from every remote video track before the maps
	 * are dropped and the connection is closed; peerConnection is used without a null check, so it
	 * must exist, and afterwards the track getters return null.
	 */
	void release() {
		LOG.debug("release");
		remoteAudioTracks = null;
		peerConnection.enableVAD(false);

		if (null != remoteVideoTracks && !remoteVideoTracks.isEmpty()) {
			for (Map.Entry<String, RemoteVideoTrack> entry : remoteVideoTracks.entrySet()) {
				entry.getValue().clearRenderers();
			}
		}
		remoteVideoTracks = null;
		remoteDataTracks = null;
		closeConnection();
		LOG.debug("release done");
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	/**
	 * The offering side only creates an offer; the answering side applies the stored remote
	 * description and answers only when peerConfig.sdp is set, then adds any candidates held in
	 * peerConfig, so with no stored sdp it only adds candidates.
	 */
	public void startHandshake() {
		LOG.debug("sdpHandshake");
		if (peerConfig.offer) {
			LOG.debug("Creating OFFER...");
			createOffer();
		} else {
			if (peerConfig.sdp != null) {
				setRemoteDescription(connectionConfig.sdp);
				LOG.debug("Creating ANSWER...");
				createAnswer();
			}
			if (peerConfig.candidates != null) {
				for (IceCandidate iceCandidate : peerConfig.candidates) {
					addIceCandidate(iceCandidate);
				}
			}
		}
	}

	/**
	 * Handles descriptions that arrive after the handshake starts: the answering side answers each
	 * one it applies, while the offering side only applies the remote answer.
	 */
	public void handleRemoteDescription(SessionDescription sdp) {
		LOG.debug("onRemoteDescription");
		setRemoteDescription(sdp);
		if (!peerConfig.offer) {
			LOG.debug("Creating ANSWER...");
			createAnswer();
		}
	}
}
