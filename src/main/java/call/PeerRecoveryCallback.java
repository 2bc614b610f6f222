/*
 * Confirms a stored peer after create: a successful fetch hands the client to the waiting
 * callback. An HttpStatusException with code 410 re-registers the same keys and id, checks in with
 * an empty zone, and only then hands over the client. Any other error goes straight to the
 * callback.
 */
package call;

import org.json.JSONObject;

class PeerRecoveryCallback implements Callback<JSONObject> {

    final Callback<PeerClient> callback;
    final PeerClient client;

    PeerRecoveryCallback(Callback<PeerClient> callback, PeerClient client) {
        this.callback = callback;
        this.client = client;
    }

    private void checkInAgain(String zone) {
        client.checkIn(zone, new CheckInCallback(this));
    }

    private void reRegisterPeer() {
        PeerClient.log.logWarn("Peer deleted; re-registering...");
        client.reRegister(new Callback<Void>() {
            @Override
            public void onResult(Void value) throws Exception {
                checkInAgain("");
            }

            @Override
            public void onError(Throwable e) throws Exception {
                callback.onError(e);
            }
        });
    }

    @Override
    public void onResult(JSONObject json) throws Exception {
        callback.onResult(client);
    }

    @Override
    public void onError(Throwable e) throws Exception {
        // 410 is the only status that starts recovery.
        if (e instanceof HttpStatusException &&
                ((HttpStatusException)e).getCode() == 410) {
            reRegisterPeer();
        } else {
            callback.onError(e);
        }
    }
}
