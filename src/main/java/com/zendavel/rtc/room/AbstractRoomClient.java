/*
 * Base for room clients: it hands the context, EGL base, connection parameters, observer and
 * executor to PeerConnectionWrapper, and keeps the room id, context and EGL base as protected
 * fields for subclasses.
 */
package com.zendavel.rtc.room;

import android.content.Context;

import java.util.concurrent.ExecutorService;

import org.webrtc.EglBase;

abstract class AbstractRoomClient extends PeerConnectionWrapper {

    protected String roomId;
    protected Context context;
    protected EglBase eglBase;

    /**
     * constructor for client
     */
    public AbstractRoomClient(Context context, String roomId, EglBase eglBase, PeerConnectionParams params, PeerConnectionObserver observer, ExecutorService executorService) {
        super(context, eglBase, params, observer, executorService);
        this.roomId = roomId;
        this.context = context;
        this.eglBase = eglBase;
    }


}
