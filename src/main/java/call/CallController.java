/*
 * Static entry points for call signaling. Each method loads the stored peer identity, builds a
 * PeerCallClient for it and forwards to one REST request, turning the generic Callback into one of
 * the three narrower callback interfaces below. startCall creates a random call id and keeps it in
 * the shared static currentCallId, and cancelCall later sends that id, so a cancel refers to the
 * most recent startCall or makeCall. With no stored identity every method logs and returns;
 * answerCall, inviteCall and startCall also report failure to a non-null callback, while
 * cancelCall, rejectCall and reportCandidateType report nothing.
 */
package call;

import android.content.Context;

import java.util.UUID;

import org.json.JSONObject;

public class CallController {

    private static final CallLogger logger = CallLogger.getInstance(CallController.class);

    /**
     * Process-wide and shared by every caller: null until the first startCall, overwritten by each
     * later one, and read only by cancelCall.
     */
    private static String currentCallId;

    public static void cancelCall(Context context, String peerId, JSONObject metadata) {
        final PeerIdentity peerIdentity = PeerClient.loadPeer(context);
        if (peerIdentity == null) {
            logger.logError("Peer is null. (cancel call)");
            return;
        }

        final PeerCallClient peerCallClient = PeerCallClient.create(context, peerIdentity);
        // peerId goes into the path as the call segment; currentCallId is sent as the body's alias
        // only when peerId is null or empty.
        peerCallClient.cancel(peerId, currentCallId, metadata, new Callback<Void>() {
            @Override
            public void onResult(Void aVoid) throws Exception {
                logger.logDebug("on CancelCall Success.");
            }
            @Override
            public void onError(Throwable throwable) {
                logger.logErrorWithStack("on CancelCall Failed. ", throwable);
            }
        });
    }

    public static void rejectCall(Context context, String peerId, JSONObject metadata) {
        // A null callback means the outcome is only logged.
        rejectCallWithCallback(context, peerId, metadata, null);
    }

    public static void rejectCallWithCallback(Context context, String peerId, JSONObject metadata, final RejectCallback callback) {
        final PeerIdentity peerIdentity = PeerClient.loadPeer(context);
        // Unlike the other failure paths below, a missing identity is not passed to the callback
        // here.
        if(peerIdentity == null) {
            logger.logError("Peer is null. (reject call)");
            return;
        }

        final PeerCallClient peerCallClient = PeerCallClient.create(context, peerIdentity);
        // The peerId argument is used as the call id in the request path.
        peerCallClient.reject(peerId, metadata, new Callback<Void>() {
            @Override
            public void onResult(Void aVoid) throws Exception {
                logger.logDebug("on RejectCall Success.");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                logger.logErrorWithStack("on RejectCall failed. ", throwable);
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }
        });
    }

    public static void answerCall(Context context, String peerId, JSONObject metadata, final AnswerCallback callback) {
        final PeerIdentity peerIdentity = PeerClient.loadPeer(context);
        if(peerIdentity == null) {
            logger.logError("Peer is null. (answer call)");
            if (callback != null) {
                callback.onFailure(new Throwable("Peer is null."));
            }
            return;
        }

        final PeerCallClient peerCallClient = PeerCallClient.create(context, peerIdentity);
        // Passes this device's own peer id plus the incoming peerId as the call id, so the
        // resulting CallAnswer gets that call id as its room id.
        peerCallClient.answer(peerIdentity.getPeerId(), peerId, metadata, new Callback<CallAnswer>() {
            @Override
            public void onResult(CallAnswer callAnswer) throws Exception {
                callback.onAnswered(callAnswer);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }

    /**
     * Uses the caller's callId as given and leaves currentCallId unchanged, so a later cancelCall
     * does not refer to this invite.
     */
    public static void inviteCall(Context context, String callee, final String callId, JSONObject metadata, final InviteCallback callback) {

        PeerIdentity peerIdentity = PeerClient.loadPeer(context);
        if(peerIdentity == null) {
            logger.logError("Peer is null. (invite)");
            if (callback != null) {
                callback.onFailure(new Throwable("Peer is null."));
            }
            return;
        }

        final PeerCallClient peerCallClient = PeerCallClient.create(context, peerIdentity);
        peerCallClient.invite(callee, callId, metadata, new Callback<OutgoingCall>() {
            @Override
            public void onResult(OutgoingCall outgoingCall) throws Exception {
                logger.logDebug("on Invite success.");
                callback.onInvited(outgoingCall);
            }

            @Override
            public void onError(Throwable throwable) {
                logger.logErrorWithStack("on Invite Failed. ", throwable);
                callback.onFailure(throwable);
            }
        });
    }

    public static void makeCall(Context context, String callee, int timeout, JSONObject metadata, final InviteCallback callback) {
        startCall(context, callee, timeout, metadata, callback, false);
    }

    public static void startCall(Context context, String callee, int timeout, JSONObject metadata, final InviteCallback callback, boolean isQmeeting) {
        // Set before the identity check, so even a start that fails at once replaces the previous
        // id.
        currentCallId = UUID.randomUUID().toString();

        final PeerIdentity peerIdentity = PeerClient.loadPeer(context);
        if(peerIdentity == null) {
            logger.logError("Peer is null. (make call)");
            if (callback != null) {
                callback.onFailure(new Throwable("Peer is null."));
            }
            return;
        }

        final PeerCallClient peerCallClient = PeerCallClient.create(context, peerIdentity);
        // The random id travels as the call's alias; isQmeeting only adds a query flag to the
        // request.
        peerCallClient.makeCall(callee, currentCallId, timeout, isQmeeting, metadata, new Callback<OutgoingCall>() {
            @Override
            public void onResult(OutgoingCall outgoingCall) throws Exception {
                callback.onInvited(outgoingCall);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }

    public static void reportCandidateType(Context context, String peerId, JSONObject metadata, Callback<JSONObject> callback) {
        final PeerIdentity peerIdentity = PeerClient.loadPeer(context);
        if (peerIdentity == null) {
            logger.logError("Peer is null. (report candidate type)");
            return;
        }
        final PeerCallClient peerCallClient = PeerCallClient.create(context, peerIdentity);
        // The callback gets the raw response JSON, and request errors reach it too.
        peerCallClient.reportCandidate(peerId, metadata, callback);
    }

    /**
     * Outcome of rejectCallWithCallback, called once per completed request.
     */
    public interface RejectCallback {
        void onSuccess();
        void onFailure(Throwable throwable);
    }

    /**
     * Receives the parsed CallAnswer built from the server response, or the request error.
     */
    public interface AnswerCallback {
        void onAnswered(CallAnswer answer);
        void onFailure(Throwable throwable);
    }

    /**
     * Shared by inviteCall and startCall; both yield an OutgoingCall.
     */
    public interface InviteCallback {
        void onInvited(OutgoingCall outgoingCall);
        void onFailure(Throwable throwable);
    }

}
