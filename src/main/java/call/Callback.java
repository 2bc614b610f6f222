/*
 * Asynchronous result-or-error pair used by every request; either method may throw a checked
 * exception back to whoever invokes it.
 */
package call;

public interface Callback<T> {
    void onResult(T result) throws Exception;
    void onError(Throwable throwable) throws Exception;
}
