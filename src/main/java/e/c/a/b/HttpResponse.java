package e.c.a.b;

import okhttp3.Response;

/**
 * A whole HTTP response.
 */
public class HttpResponse {
    public final Response raw;

    public HttpResponse(Response response) {
        this.raw = response;
    }
}
