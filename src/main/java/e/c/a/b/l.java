package e.c.a.b;

import okhttp3.Response;

/**
 * A whole HTTP response.
 */
public class l {
    public final Response a;

    public l(Response response) {
        this.a = response;
    }
}
