/*
 * Checked exception for a failed request that keeps its status code; for example method "POST",
 * path "/a", code 404 and message "gone" give the message "POST /a: 404 gone".
 */
package call;

public class CallException extends Exception {
    private String method;
    private String path;
    private int code;

    public CallException(String method, String path, int code, String message) {
        super(method + " " + path + ": " + code + " " + message);
        this.method = method;
        this.path = path;
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
