/*
 * Base type for a call room; the static `connect` returns a room at once and joins it
 * asynchronously. `connect` builds an `EglContextHolder` as the concrete room and fetches room
 * info from the server with the access token. The fetch result is posted back to the calling
 * thread's handler, where it either calls `join` with the fetched ICE configuration or reports
 * `ROOM_CREATION_FAILED_EXCEPTION` to the room listener. Subclasses fill in id, name, local peer
 * and remote peers, and implement joining, disconnecting and stats listening.
 */
package com.zendavel.rtc.room;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class Room {
    protected final Listener.RemoteDataListener remoteDataListener;
    protected final Listener.RemotePeerListener remotePeerListener;
    protected final Listener.RoomListener roomListener;
    protected final Context context;
    protected String id;
    protected LocalPeer localPeer;
    protected String name;
    /**
     * Remote peers keyed by a string id; the getter hands out this live map, not a copy.
     */
    protected Map<String, RemotePeer> remotePeers = new HashMap<>();
    protected Listener.StatsListener statsListener;

    Room(Context context, Listener.RoomListener roomListener, Listener.RemotePeerListener remotePeerListener, Listener.RemoteDataListener remoteDataListener) {
        this.context = context;
        this.roomListener = roomListener;
        this.remotePeerListener = remotePeerListener;
        this.remoteDataListener = remoteDataListener;
    }

    /**
     * Same as the five-argument `connect`, with no listener for remote data.
     */
    public static synchronized Room connect(Context context, ConnectParameters connectParameters, Listener.RoomListener roomListener, Listener.RemotePeerListener remotePeerListener) {
        return connect(context, connectParameters, roomListener, remotePeerListener, null);
    }

    public static synchronized Room connect(Context context, ConnectParameters connectParameters, final Listener.RoomListener roomListener, final Listener.RemotePeerListener remotePeerListener, Listener.RemoteDataListener remoteDataListener) {
        final Room room;
        RtcLogger.setGlobalLevel(Log.ASSERT);
        room = new EglContextHolder(context, roomListener, remotePeerListener, remoteDataListener);
        // `new Handler()` binds to the calling thread's Looper, so `connect` must run on a thread
        // with a Looper, and both callbacks below run on that thread.
        final Handler handler = new Handler();
        // The listener is handed the room object returned below, which is not yet joined when the
        // failure is reported.
        new RoomInfoFetcher(connectParameters.getServerUrl(), connectParameters.getAccessToken(), new RoomInfoFetcher.Callback() {
            @Override
            public void onError(String message) {
                handler.post(() -> roomListener.onConnectionFailed(room, new RoomException(ErrorCode.ROOM_CREATION_FAILED_EXCEPTION)));
            }

            @Override
            public void onRoomInfo(RoomInfoFetcher.RoomInfo iceConfig) {
                handler.post(() -> room.join(connectParameters, iceConfig));
            }
        }).start2();
        // Returned before the server responds; the caller learns of failure only through
        // `onConnectionFailed`.
        return room;
    }

    public abstract void disconnect();

    public String getId() {
        return this.id;
    }

    public LocalPeer getLocalPeer() {
        return this.localPeer;
    }

    public String getName() {
        return this.name;
    }

    public Map<String, RemotePeer> getRemotePeers() {
        return this.remotePeers;
    }

    abstract void join(ConnectParameters connectParameters, RoomInfoFetcher.RoomInfo iceConfig);

    public abstract void registerStatsListener(Listener.StatsListener statsListener);

    public abstract void unregisterStatsListener();
}
