/*
 * Sends JSON requests over one process-wide Volley queue and reports each outcome to a Callback. A
 * verb method calls execute, which joins base URL and path, appends any token as an auth query
 * parameter and queues a JsonObjectRequest. The response goes to handleResponse, which treats a
 * nonzero "error" field in the body as a failure. A body error of 401 with a token provider
 * present asks the provider for a new token and sends the request once more without a provider.
 */
package call;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public class ApiClient {

    /**
     * Shared by every ApiClient; volatile so the double-checked creation in getRequestQueue
     * publishes a fully built queue to other threads.
     */
    private static volatile RequestQueue sharedRequestQueue;
    private static final CallLogger log = CallLogger.getInstance(ApiClient.class);
    private String baseUrl;
    private RequestQueue queue;

    /**
     * isFcmPush() as shown returns false, so the base URL comes from getBaseUrl().
     */
    public ApiClient(Context context) {
        queue = getRequestQueue(context);
        baseUrl = ServerEnvironment.isFcmPush()
                ? ServerEnvironment.getStagingUrl()
                : ServerEnvironment.getBaseUrl();
    }

    /**
     * Creates the queue at most once, from the application context so the shared queue holds no
     * reference to the caller's context; later calls return that queue whatever context they pass.
     */
    private static RequestQueue getRequestQueue(Context context) {
        if (sharedRequestQueue == null) {
            synchronized (RequestQueue.class) {
                if (sharedRequestQueue == null) {
                    Context appContext = context.getApplicationContext();
                    sharedRequestQueue = Volley.newRequestQueue(appContext);
                }
            }
        }
        return sharedRequestQueue;
    }

    /**
     * A successful HTTP reply can still carry an "error" code in its body. Here url holds the
     * path, so the retry through execute prepends the base URL again. Example:
     * {"error":404,"reason":"x"} yields HttpStatusException with code 404 and reason x; {} or
     * "error":0 goes to onResult.
     */
    private void handleResponse(final TokenProvider tokenProvider, final int method,
                                final Map<String, String> headers, final String url,
                                final JSONObject data, JSONObject json,
                                final Callback<JSONObject> callback) {
        log.logDebug("Handling response with error code " + json.optInt("error", 0));
        int code = json.optInt("error", 0);
        String reason = json.optString("reason", null);
        if (code != 0) {
            if (code == 401 && tokenProvider != null) {
                tokenProvider.requestToken(new Callback<String>() {
                    @Override
                    public void onResult(String token) throws Exception {
                        // The retry passes a null provider with the new token, so a second 401 is
                        // reported as HttpStatusException instead of renewing again.
                        execute(null, token, method, headers, url, data, callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        log.logErrorWithStack("Failed to renew token; escalating error... ", e);
                        dispatchError(callback, e);
                    }
                });
            } else {
                dispatchError(callback, new HttpStatusException(methodName(method), url, code, reason));
            }
            return;
        }

        try {
            // An exception thrown by the caller's onResult is routed to its onError.
            callback.onResult(json);
        } catch (Exception e) {
            dispatchError(callback, e);
        }

    }

    /**
     * Request.Method.PATCH has no case, so failures of request() are labelled (UNKNOWN).
     */
    private String methodName(int method) {
        String methodName;
        switch (method) {
            case Request.Method.GET:
                methodName = "GET";
                break;
            case Request.Method.POST:
                methodName = "POST";
                break;
            case Request.Method.PUT:
                methodName = "PUT";
                break;
            case Request.Method.DELETE:
                methodName = "DELETE";
                break;
            case Request.Method.HEAD:
                methodName = "HEAD";
                break;
            default:
                methodName = "(UNKNOWN)";
        }
        return methodName;
    }

    private void execute(final TokenProvider tokenProvider, String token, final int method,
                         final Map<String, String> headers, final String path, final JSONObject data,
                         final Callback<JSONObject> callback) {
        // url, without the token, is the form that is logged and put into exceptions; realUrl adds
        // the token.
        final String url = baseUrl + path;
        String realToken = token;
        // An explicit token, as passed on a retry, takes precedence over the provider's current
        // one.
        if (token == null && tokenProvider != null) {
            realToken = tokenProvider.getToken();
        }
        // Example: path /p?x=1 and token T give baseUrl/p?x=1&auth=T; path /p gives
        // baseUrl/p?auth=T.
        String realUrl = realToken == null ? url : url
                + (path.indexOf('?') == -1 ? "?" : "&")
                + "auth=" + realToken;

        // Writes into the caller's map, so the entry stays for later requests sharing that map;
        // with null headers nothing is added.
        if (data != null && headers != null && !headers.containsKey("Content-Type")) {
            headers.put("Content-Type", "application/json");
        }

        log.logWarn("Making request: " + methodName(method) + " " + url);
        Request<JSONObject> req = new JsonObjectRequest(method, realUrl,
                data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        handleResponse(tokenProvider, method, headers, path, data, json, callback);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts and missing connections reach the callback as the Volley error
                        // itself.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            dispatchError(callback, error);
                        } else {
                            Throwable t = error.getCause();
                            // Without a cause, a CallException carries the HTTP status, or -1 when
                            // no response arrived at all.
                            if (t == null) {
                                NetworkResponse resp = error.networkResponse;
                                int code = resp != null ? resp.statusCode : -1;
                                t = new CallException(methodName(method), url, code, error.getMessage());
                            }
                            dispatchError(callback, t);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null && !headers.isEmpty()) {
                    return headers;
                } else {
                    return super.getHeaders();
                }
            }
        };
        // 20000 ms timeout and zero retries, so each request is sent once.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        queue.add(req);
    }

    /**
     * An exception from the callback's onError is logged and dropped instead of propagating into
     * the Volley listener.
     */
    protected void dispatchError(Callback<?> callback, Throwable e) {
        try {
            callback.onError(e);
        } catch (Exception ex) {
            log.logErrorWithStack("Failed to dispatch error. ", ex);
        }
    }

    public void get(final TokenProvider tokenProvider, Map<String, String> headers, String path,
                    final Callback<JSONObject> callback) {
        execute(tokenProvider, null, Request.Method.GET, headers, path, null, callback);
    }

    /**
     * Sends the body with Request.Method.PATCH.
     */
    public void request(final TokenProvider tokenProvider, Map<String, String> headers,
                        String path, JSONObject data, final Callback<JSONObject> callback) {
        execute(tokenProvider, null, Request.Method.PATCH, headers, path, data, callback);
    }

    public void post(final TokenProvider tokenProvider, Map<String, String> headers, String path,
                     JSONObject data, final Callback<JSONObject> callback) {
        execute(tokenProvider, null, Request.Method.POST, headers, path, data, callback);
    }

    public void put(final TokenProvider tokenProvider, Map<String, String> headers, String path,
                    JSONObject data, final Callback<JSONObject> callback) {
        execute(tokenProvider, null, Request.Method.PUT, headers, path, data, callback);
    }

    /**
     * No provider and no token, so the URL carries no auth parameter and a body error of 401 is
     * reported, not renewed.
     */
    public void putWithoutToken(Map<String, String> headers, String path, JSONObject data,
                                final Callback<JSONObject> callback) {
        execute(null, null, Request.Method.PUT, headers, path, data, callback);
    }


}
