/*
 * Supplies an auth token, either at once through getToken or asynchronously through requestToken's
 * Callback.
 */
package call;

public interface TokenProvider {

    String getToken();

    void requestToken(Callback<String> callback);
}
