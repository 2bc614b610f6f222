/*
 * Builds and sends the JSON bodies for call signaling on behalf of one peer identity, all under
 * the own peer's "/restful/v2/peer/{id}/call" resource. invite and makeCall create a call, while
 * answer, reject and cancel update its state, and reportCandidate sends a report. Responses with
 * room data are parsed into an OutgoingCall or a CallAnswer. Each method catches any Throwable
 * thrown while the request is being prepared and, like request errors, passes it to the callback
 * through dispatchError.
 */
package call;

import android.content.Context;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import util.JsonUtils;
import util.UrlBuilder;

public class PeerCallClient extends PeerClient {

    /**
     * Private so that instances come only from create.
     */
    private PeerCallClient(Context context, PeerIdentity peerIdentity) {
        super(context, peerIdentity);
    }

    public static PeerCallClient create(Context context, PeerIdentity peerIdentity) {
        return new PeerCallClient(context, peerIdentity);
    }

    /**
     * Creates the call at an id chosen by the caller. The response must contain uid, ice_servers,
     * timeout and a room holding urls and createtime, and a missing field throws a JSONException
     * out of onResult.
     */
    public void invite(final String callee, final String callId, JSONObject metadata, final Callback<OutgoingCall> callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("callee", callee);
            // The device's default time-zone ID, for example "Europe/Berlin".
            json.put("zone", TimeZone.getDefault().getID());
            if (metadata != null) {
                json.put("metadata", metadata);
            }

            // Segments are appended in order: own peer id, "call", then the call id.
            String path = UrlBuilder.of("/restful/v2/peer").segment(peer.getPeerId()).segment("call").segment(callId).build();
            requestCreate(path, json, new Callback<JSONObject>() {
                @Override
                public void onResult(JSONObject jsonObject) throws Exception {
                    String uid = jsonObject.getString("uid");

                    String[] iceServers = JsonUtils.getStringArray(jsonObject, "ice_servers");
                    JSONObject room = jsonObject.getJSONObject("room");
                    List<URI> uriList = new ArrayList<URI>();
                    // Each room URL string is converted with URI.create, which throws on a
                    // malformed URL.
                    JsonUtils.mapArray(room, "urls", uriList, new JsonUtils.Converter<String, URI>() {
                        @Override
                        public URI convert(String s) throws Exception {
                            return URI.create(s);
                        }
                    });
                    int timeout = jsonObject.getInt("timeout");
                    int createTime = room.getInt("createtime");
                    // The server's uid becomes the room id of the OutgoingCall.
                    OutgoingCall call = new OutgoingCall(callee, uid, timeout, iceServers, uriList.toArray(new URI[uriList.size()]), createTime, jsonObject);
                    callback.onResult(call);
                }

                @Override
                public void onError(Throwable throwable) {
                    dispatchError(callback, throwable);
                }
            });
        } catch (Throwable t) {
            dispatchError(callback, t);
        }
    }

    /**
     * Marks the call at callId as "rejected"; the response body is ignored.
     */
    public void reject(final String callId, JSONObject metadata, final Callback<Void> callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("state", "rejected");
            if (metadata != null) {
                json.put("metadata", metadata);
            }

            String path = UrlBuilder.of("/restful/v2/peer").segment(peer.getPeerId()).segment("call").segment(callId).build();
            requestUpdate(path, json, new Callback<JSONObject>() {
                @Override
                public void onResult(JSONObject jsonObject) throws Exception {
                    // A Void callback, so success is reported as null.
                    callback.onResult(null);
                }

                @Override
                public void onError(Throwable throwable) {
                    dispatchError(callback, throwable);
                }
            });
        } catch (Throwable t) {
            dispatchError(callback, t);
        }
    }

    /**
     * The metadata is sent unchanged as the request body and the raw response is passed through.
     */
    public void reportCandidate(String callId, JSONObject metadata, final Callback<JSONObject> callback) {
        try {
            String path = UrlBuilder.of("/restful/v2/peer").segment(peer.getPeerId()).segment("call").segment(callId).build();
            requestReport(path, metadata, new Callback<JSONObject>() {
                @Override
                public void onResult(JSONObject jsonObject) throws Exception {
                    callback.onResult(jsonObject);
                }

                @Override
                public void onError(Throwable throwable) {
                    dispatchError(callback, throwable);
                }
            });
        } catch (Throwable t) {
            dispatchError(callback, t);
        }
    }

    /**
     * The path uses the own peer id; the peerId argument is only stored in the CallAnswer.
     */
    public void answer(final String peerId, final String callId, JSONObject metadata, final Callback<CallAnswer> callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("state", "answered");
            json.put("zone", TimeZone.getDefault().getID());
            if (metadata != null) {
                json.put("metadata", metadata);
            }

            String path = UrlBuilder.of("/restful/v2/peer").segment(peer.getPeerId()).segment("call").segment(callId).build();
            requestUpdate(path, json, new Callback<JSONObject>() {
                @Override
                public void onResult(JSONObject jsonObject) throws Exception {
                    String[] iceServers = JsonUtils.getStringArray(jsonObject, "ice_servers");
                    JSONObject room = jsonObject.getJSONObject("room");
                    List<URI> uriList = new ArrayList<URI>();
                    JsonUtils.mapArray(room, "urls", uriList, new JsonUtils.Converter<String, URI>() {
                        @Override
                        public URI convert(String s) throws Exception {
                            return URI.create(s);
                        }
                    });
                    // The room id is the call id that was answered, not a uid from the response.
                    CallAnswer answer = new CallAnswer(peerId, callId, iceServers, uriList.toArray(new URI[uriList.size()]), jsonObject);
                    callback.onResult(answer);
                }

                @Override
                public void onError(Throwable throwable) {
                    dispatchError(callback, throwable);
                }
            });

        } catch (Throwable t) {
            dispatchError(callback, t);
        }
    }

    /**
     * Creates the call without an id in the path: callId goes in the body as "alias" and the
     * server assigns the uid read below.
     */
    public void makeCall(final String callee, final String callId, int timeout, boolean isQmeeting, JSONObject metadata, final Callback<OutgoingCall> callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("callee", callee);
            json.put("zone", TimeZone.getDefault().getID());
            json.put("alias", callId);
            json.put("timeout", timeout);
            if (metadata != null) {
                json.put("metadata", metadata);
            }

            UrlBuilder builder = UrlBuilder.of("/restful/v2/peer").segment(peer.getPeerId()).segment("call");
            if (isQmeeting) {
                // Adds the query parameter qmeeting=1 only for that kind of call.
                builder.param("qmeeting", 1);
            }

            String path = builder.build();
            requestCreate(path, json, new Callback<JSONObject>() {
                @Override
                public void onResult(JSONObject jsonObject) throws Exception {
                    String uid = jsonObject.getString("uid");

                    String[] iceServers = JsonUtils.getStringArray(jsonObject, "ice_servers");
                    List<URI> uriList = new ArrayList<URI>();
                    // The room is optional here, unlike in invite: without it the URL list stays
                    // empty and createTime stays 0.
                    JSONObject room = jsonObject.optJSONObject("room");
                    int createTime = 0;
                    if (room != null) {
                        JsonUtils.mapArray(room, "urls", uriList, new JsonUtils.Converter<String, URI>() {
                            @Override
                            public URI convert(String s) throws Exception {
                                return URI.create(s);
                            }
                        });
                        createTime = room.getInt("createtime");
                    }
                    // The timeout comes from the response, not from the requested value, and
                    // getInt throws if it is missing.
                    int timeout = jsonObject.getInt("timeout");
                    OutgoingCall call = new OutgoingCall(callee, uid, timeout, iceServers, uriList.toArray(new URI[uriList.size()]), createTime, jsonObject);
                    callback.onResult(call);
                }

                @Override
                public void onError(Throwable throwable) {
                    dispatchError(callback, throwable);
                }
            });
        } catch (Throwable t) {
            dispatchError(callback, t);
        }
    }

    /**
     * Sets the state to "canceled" in one of two ways, depending on peerId.
     */
    public void cancel(String peerId, String callId, JSONObject metadata, final Callback<Void> callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("state", "canceled");

            UrlBuilder builder;

            boolean hasCallId = false;
            // For example, peerId "abc" targets the call segment "abc" with no alias, while a null
            // or "" peerId targets the call collection and sends callId as the alias.
            if (peerId != null && !peerId.isEmpty()) {
                hasCallId = true;
            }
            if (hasCallId) {
                builder = UrlBuilder.of("/restful/v2/peer").segment(peer.getPeerId()).segment("call").segment(peerId);
            } else {
                builder =UrlBuilder.of("/restful/v2/peer").segment(peer.getPeerId()).segment("call");
                json.put("alias", callId);
            }
            if (metadata != null) {
                json.put("metadata", metadata);
            }

            requestUpdate(builder.build(), json, new Callback<JSONObject>() {
                @Override
                public void onResult(JSONObject jsonObject) throws Exception {
                    callback.onResult(null);
                }

                @Override
                public void onError(Throwable throwable) {
                    dispatchError(callback, throwable);
                }
            });
        } catch (Throwable t) {
            dispatchError(callback, t);
        }
    }
}
