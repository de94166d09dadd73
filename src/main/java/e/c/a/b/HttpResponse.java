package e.c.a.b;

import okhttp3.Response;

/**
 * A whole HTTP response.
 */
public class HttpResponse {
    public final Response a;

    public HttpResponse(Response response) {
        this.a = response;
    }
}
