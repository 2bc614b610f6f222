/*
 * CallException for a nonzero error code found in a response body.
 */
package call;

public class HttpStatusException extends CallException {
    public HttpStatusException(String method, String url, int code, String reason) {
        super(method, url, code, reason);
    }
}
