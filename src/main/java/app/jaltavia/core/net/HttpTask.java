/*
 * Runs one HttpRequest synchronously over HttpURLConnection on the calling thread. It applies the
 * method, both timeouts and the optional Content-Type, writes a POST body as UTF-8, then reads the
 * whole response into memory. The body, decoded as UTF-8, goes to the request's callback. On a
 * non-2xx status or any exception the callback is not called.
 */
package app.jaltavia.core.net;

import com.baijiayun.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one request on the thread that runs it. Only a 2xx answer reaches the callback; a failure
 * is logged.
 */
public class HttpTask implements Runnable {
    public final HttpRequest request;

    public HttpTask(HttpRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method.name());
            connection.setConnectTimeout(request.timeout);
            connection.setReadTimeout(request.timeout);
            if (request.contentType != null) {
                connection.setRequestProperty("Content-Type", request.contentType);
            }
            // A body on any method other than POST is not sent; setDoOutput must precede
            // getOutputStream.
            if (request.body != null && request.method == HttpRequest.Method.POST) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204/100 is 2 and passes, while 302/100 is
            // 3 and is logged.
            if (code / 100 != 2) {
                LogUtil.e("HttpTask", request.url + " answered " + code);
                return;
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Stops when read returns -1 at end of stream; read into a non-empty buffer blocks
                // rather than return 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    response.write(buffer, 0, n);
                }
            }
            request.callback.onTokenResponse(response.toString("UTF-8"));
        } catch (Exception e) {
            LogUtil.e("HttpTask", request.url + " failed: " + e);
        } finally {
            // Runs after success, an error status or an exception alike, once try-with-resources
            // has closed the streams.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
