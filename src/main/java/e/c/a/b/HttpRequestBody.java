package e.c.a.b;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The body of a request.
 */
public class HttpRequestBody {
    /** JSON bodies. */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /** Static documents and pictures to upload. */
    public static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    /** Slide decks to upload with their animations. */
    public static final MediaType PPTX = MediaType.parse("application/vnd.openxmlformats-officedocument.presentationml.presentation");

    public final RequestBody body;

    public HttpRequestBody(RequestBody body) {
        this.body = body;
    }

    /**
     * A form body of the given fields.
     */
    public static HttpRequestBody form(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return new HttpRequestBody(builder.build());
    }
}
