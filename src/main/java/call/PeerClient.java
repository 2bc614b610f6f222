/*
 * Gives the device a server-side peer identity and sends authenticated requests as that peer.
 * create loads the stored id and RSA key pair from private preferences, or generates keys and
 * registers them with an unauthenticated PUT, then hands back a PeerClient. Each instance sends
 * through one ApiClient with a PeerTokenSource, which gets tokens by signing a server nonce and
 * stores them. The static headers set by create are used by every instance and by registration.
 * Check-in and binding calls build on these requests.
 */
package call;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import util.AppMetadata;
import util.Base64Codec;
import util.UrlBuilder;

import org.json.JSONObject;

public class PeerClient {

    /**
     * Package-visible so PeerRecoveryCallback logs through the same logger.
     */
    static final CallLogger log = CallLogger.getInstance(PeerClient.class);

    protected Context context;
    private ApiClient apiClient;
    private PeerTokenSource tokenProvider;

    /**
     * The token source holds this same PeerIdentity object, so tokens it saves and the id
     * reRegister changes are seen by both.
     */
    protected PeerClient(Context context, PeerIdentity peer) {
        this.context = context;
        this.peer = peer;
        this.tokenProvider = new PeerTokenSource(context, peer);
        this.apiClient = new ApiClient(context);
    }

    /**
     * Removes uid, keys and token with a synchronous commit; the next create finds no peer and
     * registers a new one.
     */
    public static void clearStoredPeer(Context context) {
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().clear().commit();
    }

    /**
     * Called only when create finds no stored peer.
     */
    private static KeyPair generateKeyPair() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        return kpg.genKeyPair();
    }

    /**
     * Expects the PKCS#8 bytes registerPeer stores from PrivateKey.getEncoded().
     */
    public static PrivateKey decodePrivateKey(byte[] key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(key));
    }

    /**
     * Expects the X.509 bytes registerPeer stores from PublicKey.getEncoded().
     */
    public static PublicKey decodePublicKey(byte[] key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(new X509EncodedKeySpec(key));
    }

    /**
     * Exceptions thrown by the callback's onError are logged and dropped.
     */
    protected static void dispatchError(Callback<?> callback, Throwable e) {
        try {
            callback.onError(e);
        } catch (Exception ex) {
            log.logErrorWithStack("Failed to dispatch error. ", ex);
        }
    }

    protected PeerIdentity peer;
    /**
     * Overwritten by every create call and read at request time, so the latest create's headers
     * apply to all clients; ApiClient may add Content-Type into this same map.
     */
    private static Map<String, String> defaultHeaders;

    /**
     * Without a stored peer, keys are generated and registered and the client is built from the
     * returned id. With one, the client is built at once and confirmed by fetching the peer, and
     * PeerRecoveryCallback decides the outcome.
     */
    public static void create(Context context, Map<String, String> headers, Callback<PeerClient> callback) {
        defaultHeaders = headers;
        try {
            PeerIdentity credentials = loadPeer(context);
            if (credentials == null) {
                KeyPair keyPair = generateKeyPair();
                log.logDebug("Register");
                // A null id lets the server assign one.
                registerPeer(context, null, keyPair.getPrivate(), keyPair.getPublic(), new Callback<String>() {
                    @Override
                    public void onResult(String peerId) throws Exception {
                        PeerClient client = new PeerClient(context,
                                new PeerIdentity(peerId, keyPair.getPrivate(), keyPair.getPublic()));
                        callback.onResult(client);
                    }

                    @Override
                    public void onError(Throwable e) throws Exception {
                        callback.onError(e);
                    }
                });
            } else {
                PeerClient client = new PeerClient(context, credentials);
                String url = UrlBuilder.of("/restful/v2/peer").segment(credentials.getPeerId()).build();
                // Fetches the stored peer's own record so that a 410 answer can trigger
                // re-registration.
                client.get(url, new PeerRecoveryCallback(callback, client));
            }

        } catch (Throwable e) {
            // Reports key generation failures and anything else thrown synchronously through the
            // callback.
            dispatchError(callback, e);
        }
    }

    /**
     * Returns null when no uid is stored or any key fails to decode, which create treats as no
     * peer and registers anew; the stored token may be null.
     */
    public static PeerIdentity loadPeer(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String peerId = prefs.getString("uid", null);
        if (peerId == null) return null;
        try {
            PrivateKey privateKey = decodePrivateKey(
                    Base64Codec.decode(prefs.getString("privateKey", null)));
            PublicKey publicKey = decodePublicKey(
                    Base64Codec.decode(prefs.getString("publicKey", null)));
            PeerIdentity peer = new PeerIdentity(peerId, privateKey, publicKey);
            String token = prefs.getString("token", null);
            peer.setToken(token);
            return peer;
        } catch (Exception e) {
            log.logErrorWithStack("Failed to load peer. ", e);
            return null;
        }
    }

    /**
     * One private file named "peer" holds the uid, privateKey, publicKey and token entries.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("peer", Context.MODE_PRIVATE);
    }

    /**
     * Inner class so its token requests use the enclosing client's get, reaching the same
     * ApiClient with this source as provider.
     */
    private class PeerTokenSource implements TokenProvider {
        private Context context;
        PeerIdentity peer;

        public PeerTokenSource(Context context, PeerIdentity peer) {
            this.context = context;
            this.peer = peer;
        }

        void saveToken(String token) {
            peer.setToken(token);
            // The in-memory token is set first, so the next getToken sees it while apply writes
            // asynchronously.
            getPreferences(context).edit().putString("token", token).apply();
        }

        /**
         * Builds the auth value ApiClient appends. Example: peer id 42 and token abc give
         * "P42:abc"; with no token yet, string concatenation yields "P42:null", so such a request
         * still carries an auth value.
         */
        @Override
        public String getToken() {
            return "P" + peer.getPeerId() + ":" + peer.getToken();
        }

        /**
         * Two steps: fetch a nonce from the peer's token path, sign it, then fetch the same path
         * with the signature attached.
         */
        @Override
        public void requestToken(Callback<String> callback) {
            UrlBuilder builder = UrlBuilder.of("/restful/v2/peer")
                    .segment(peer.getPeerId())
                    .segment("token");
            get(builder.build(), new NonceCallback(builder, callback));
        }

        private class NonceCallback implements Callback<JSONObject> {
            private final Callback<String> callback;
            private final UrlBuilder builder;

            NonceCallback(UrlBuilder builder, Callback<String> callback) {
                this.builder = builder;
                this.callback = callback;
            }

            @Override
            public void onResult(JSONObject json) throws Exception {
                // The nonce arrives Base64-encoded and is signed as raw bytes through peer.sign.
                byte[] nonce = Base64Codec.decode(json.getString("nonce"));
                byte[] signature = peer.sign(nonce);
                // Reuses the builder that holds the token path and adds the Base64 signature as a
                // query parameter.
                String url = builder
                        .param("signature", Base64Codec.encode(signature))
                        .build();
                get(url, new TokenCallback());
            }

            @Override
            public void onError(Throwable e) throws Exception {
                callback.onError(e);
            }

            private class TokenCallback implements Callback<JSONObject> {
                @Override
                public void onResult(JSONObject json) {
                    try {
                        String token = json.getString("token");
                        saveToken(token);
                        // Passes the full P<id>:<token> form, which ApiClient's retry appends
                        // unchanged.
                        callback.onResult(getToken());
                    } catch (Throwable e) {
                        dispatchError(callback, e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    dispatchError(callback, e);
                }
            }
        }
    }

    /**
     * Registers a public key with a PUT that carries no auth value. On success the returned uid
     * and both Base64-encoded keys are saved; the token entry is left as it was.
     */
    private static void registerPeer(final Context context, String uuid, final PrivateKey privateKey,
                                     final PublicKey publicKey, final Callback<String> callback) {
        try {
            final String encodedPublicKey = Base64Codec.encode(publicKey.getEncoded());

            ApiClient api = new ApiClient(context);

            JSONObject data = new JSONObject();
            // With uuid null, org.json's put removes the key, so a first registration sends only
            // the key; reRegister sends the existing id.
            data.put("uid", uuid);
            data.put("key", encodedPublicKey);
            // The manifest metadata value is sent as the appkey query parameter.
            String appKey = AppMetadata.getMetaData(context, "com.zendavel.qrtc.APP_KEY");
            String url = UrlBuilder.of("/restful/v2/peer")
                    .param("appkey", appKey)
                    .build();

            // Uses whatever headers the last create stored, possibly null.
            api.putWithoutToken(defaultHeaders, url, data, new Callback<JSONObject>() {
                @Override
                public void onResult(JSONObject resp) throws Exception {
                    String peerId = resp.getString("uid");
                    getPreferences(context).edit()
                            .putString("uid", peerId)
                            .putString("privateKey", Base64Codec.encode(privateKey.getEncoded()))
                            .putString("publicKey", encodedPublicKey)
                            .apply();
                    callback.onResult(peerId);
                }

                @Override
                public void onError(Throwable e) throws Exception {
                    callback.onError(e);
                }
            });
        } catch (Throwable e) {
            dispatchError(callback, e);
        }
    }

    /**
     * Registers the existing key pair again under the current id; the returned id replaces it in
     * memory, and registerPeer stores it.
     */
    void reRegister(final Callback<Void> callback) {
        registerPeer(context, peer.getPeerId(), peer.getPrivateKey(), peer.getPublicKey(), new Callback<String>() {
            @Override
            public void onResult(String peerId) throws Exception {
                peer.setPeerId(peerId);
                callback.onResult(null);
            }

            @Override
            public void onError(Throwable e) throws Exception {
                callback.onError(e);
            }
        });
    }

    public void checkIn(String zone, final Callback<Void> callback) {
        log.logDebug("checkIn");
        try {
            JSONObject data = new JSONObject();
            // isQcloudPush is constant true, so the type is always qcloud.
            data.put("type", ServerEnvironment.isQcloudPush() ? "qcloud" : "fcm");
            // A new random UUID on every check-in, not a stored push token.
            data.put("token", UUID.randomUUID().toString());

            JSONObject json = new JSONObject();
            json.put("brand", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("serial", Build.SERIAL);
            json.put("push", data);
            // After re-registration PeerRecoveryCallback passes an empty zone.
            json.put("zone", zone);

            String url = UrlBuilder.of("/restful/v2/peer")
                    .segment(peer.getPeerId())
                    .build();

            post(url, json, new Callback<JSONObject>() {
                @Override
                public void onResult(JSONObject json) throws Exception {
                    log.logDebug("on check in result " + json.toString());
                    callback.onResult(null);
                }

                @Override
                public void onError(Throwable e) throws Exception {
                    callback.onError(e);
                }
            });
        } catch (Throwable e) {
            dispatchError(callback, e);
        }
    }

    /**
     * Posts the nonce to the peer's binding path and returns the response's value field; an
     * HttpStatusException with code 401 becomes a null result instead of an error.
     */
    public void bind(String nonce, final Callback<String> callback) {
        try {
            JSONObject data = new JSONObject();
            data.put("nonce", nonce);

            String url = UrlBuilder.of("/restful/v2/peer")
                    .segment(peer.getPeerId())
                    .segment("binding")
                    .build();

            post(url, data, new Callback<JSONObject>() {
                @Override
                public void onResult(JSONObject json) throws Exception {
                    // A missing value field makes getString throw, which ApiClient routes to
                    // onError.
                    String lang = json.getString("value");
                    callback.onResult(lang);
                }

                @Override
                public void onError(Throwable e) throws Exception {
                    if (e instanceof HttpStatusException && ((HttpStatusException)e).getCode() == 401) {
                        callback.onResult(null);
                    } else {
                        callback.onError(e);
                    }
                }
            });
        } catch (Throwable e) {
            dispatchError(callback, e);
        }
    }

    /**
     * get, request, post, put and the three requestX methods all send through the one ApiClient
     * with this peer's token source and the static headers.
     */
    protected void get(String path, Callback<JSONObject> callback) {
        apiClient.get(tokenProvider, defaultHeaders, path, callback);
    }

    /**
     * Reads the binding of this client's own peer.
     */
    public void fetchBinding(Callback<ValueFlag> callback) {
        getBinding(peer.getPeerId(), callback);
    }

    public PeerIdentity getCredentials() {
        return peer;
    }

    protected void request(String path, JSONObject data, Callback<JSONObject> callback) {
        apiClient.request(tokenProvider, defaultHeaders, path, data, callback);
    }

    protected void post(String path, JSONObject data, Callback<JSONObject> callback) {
        apiClient.post(tokenProvider, defaultHeaders, path, data, callback);
    }

    protected void put(String path, JSONObject data, Callback<JSONObject> callback) {
        apiClient.put(tokenProvider, defaultHeaders, path, data, callback);
    }

    /**
     * Sends POST: starts a call or an invite.
     */
    protected void requestCreate(String path, JSONObject data, Callback<JSONObject> callback) {
        apiClient.post(tokenProvider, defaultHeaders, path, data, callback);
    }

    /**
     * Sends PATCH: changes a call's state (answered, rejected, canceled).
     */
    protected void requestUpdate(String path, JSONObject data, Callback<JSONObject> callback) {
        apiClient.request(tokenProvider, defaultHeaders, path, data, callback);
    }

    /**
     * Sends PUT: stores a report on a call.
     */
    protected void requestReport(String path, JSONObject data, Callback<JSONObject> callback) {
        apiClient.put(tokenProvider, defaultHeaders, path, data, callback);
    }

    /**
     * Delivers null when the response has no value, otherwise a ValueFlag of value and verified; a
     * value without verified makes getBoolean throw, which ApiClient routes to onError.
     */
    public void getBinding(String peerId, final Callback<ValueFlag> callback) {
        try {
            String url = UrlBuilder.of("/restful/v2/peer")
                    .segment(peerId)
                    .segment("binding")
                    .build();
            get(url, new Callback<JSONObject>() {
                @Override
                public void onResult(JSONObject json) throws Exception {
                    String value = json.optString("value", null);
                    if (value == null) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(new ValueFlag(value, json.getBoolean("verified")));
                    }
                }

                @Override
                public void onError(Throwable e) throws Exception {
                    callback.onError(e);
                }
            });
        } catch (Throwable e) {
            dispatchError(callback, e);
        }
    }

    /**
     * Sends the value with the default locale's three-letter language code, such as eng for
     * English, and reports only success or failure.
     */
    public void setBinding(String value, final Callback<Void> callback) {
        try {
            JSONObject data = new JSONObject();
            data.put("lang", Locale.getDefault().getISO3Language());
            data.put("value", value);
            String url = UrlBuilder.of("/restful/v2/peer")
                    .segment(peer.getPeerId())
                    .segment("binding")
                    .build();
            put(url, data, new Callback<JSONObject>() {
                @Override
                public void onResult(JSONObject value) throws Exception {
                    callback.onResult(null);
                }

                @Override
                public void onError(Throwable e) throws Exception {
                    callback.onError(e);
                }
            });
        } catch (Throwable e) {
            dispatchError(callback, e);
        }
    }
}
