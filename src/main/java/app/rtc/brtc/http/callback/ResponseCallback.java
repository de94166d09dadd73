package app.rtc.brtc.http.callback;

public interface ResponseCallback {
    /** The body of a successful response. */
    void onTokenResponse(String response);
}
