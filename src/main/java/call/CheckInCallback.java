/*
 * Adapts a finished check-in to the recovery flow: success hands the recovery callback's client to
 * its waiting callback, failure passes the error on.
 */
package call;

class CheckInCallback implements Callback<Void> {
    final PeerRecoveryCallback recoveryCallback;

    CheckInCallback(PeerRecoveryCallback recoveryCallback) {
        this.recoveryCallback = recoveryCallback;
    }

    @Override
    public void onResult(Void value) throws Exception {
        recoveryCallback.callback.onResult(recoveryCallback.client);
    }

    @Override
    public void onError(Throwable e) throws Exception {
        recoveryCallback.callback.onError(e);
    }
}
