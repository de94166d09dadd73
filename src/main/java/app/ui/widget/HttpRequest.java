/*
 * Holds the fixed parts of one call (method, URL, body, timeout, callback) plus optional headers
 * set on the public fields. send starts a new thread whose run opens the connection, writes the
 * body for POST, reads the reply and makes one callback call. Statuses of 400 and above are
 * reported as failures that carry the status and the error body. Header fields should be set
 * before send, since run reads them on the other thread.
 */
package app.ui.widget;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP request of the app's own service, sent on a thread of its own; the callback runs on that
 * thread. token and authorization are both the Authorization header.
 */
public class HttpRequest {

    public enum HttpMethod {GET, POST}

    public interface ResponseCallback {
        void onSuccess(String response);

        void onFailure(Exception e);
    }

    public final HttpMethod method;
    public final String url;
    public final String body;
    public final ResponseCallback callback;
    public final int timeout;
    public String contentType;
    public String token;
    public String authorization;

    public HttpRequest(HttpMethod method, String url, String body, ResponseCallback callback, int timeout) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.callback = callback;
        this.timeout = timeout;
    }

    public void send() {
        new Thread(this::run).start();
    }

    public void execute() {
        send();
    }

    private void run() {
        String response;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The same timeout, in milliseconds, bounds both connecting and each read; with
            // HttpURLConnection a value of 0 means no limit.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method.name());
            if (contentType != null) connection.setRequestProperty("Content-Type", contentType);
            // authorization wins when both are set: token "a" with authorization "b" sends "b".
            String auth = authorization != null ? authorization : token;
            if (auth != null) connection.setRequestProperty("Authorization", auth);
            if (method == HttpMethod.POST) {
                connection.setDoOutput(true);
                // For POST the output stream is opened and closed even when body is null, so an
                // empty body is sent.
                try (OutputStream out = connection.getOutputStream()) {
                    if (body != null) out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Below 400 the reply comes from the normal stream, otherwise from the error stream,
            // which can be null; the loop checks for that.
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, and the loop also stops on 0.
                for (int n; in != null && (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                response = bytes.toString("UTF-8");
            }
            // Thrown inside the try so that the catch reports it through onFailure, with a message
            // such as "HTTP 404 not found".
            if (code >= 400) throw new java.io.IOException("HTTP " + code + " " + response);
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        // onSuccess sits outside the try, so an exception it throws is not turned into an
        // onFailure call.
        callback.onSuccess(response);
    }
}
