/*
 * Carries one HTTP call's method, URL, body, timeout, optional content type and the callback that
 * HttpTask hands the response body to.
 */
package app.jaltavia.core.net;

import app.rtc.brtc.http.callback.ResponseCallback;

public class HttpRequest {
    public enum Method {
        POST
    }

    public final Method method;
    public final String url;
    public final String body;
    public final ResponseCallback callback;
    /** Connect and read timeout, ms. */
    public final int timeout;
    /**
     * Not set by the constructor; null leaves the Content-Type header unset, so assign it before
     * the task runs.
     */
    public String contentType;

    public HttpRequest(Method method, String url, String body, ResponseCallback callback, int timeout) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.callback = callback;
        this.timeout = timeout;
    }
}
